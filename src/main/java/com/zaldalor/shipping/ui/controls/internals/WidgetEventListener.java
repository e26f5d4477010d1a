package com.zaldalor.shipping.ui.controls.internals;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method named in a layout attribute, like android:onClick: the method
 * {@code methodName(E)} is looked up on the source view's context (or one it wraps).
 *
 * @param <E> type of the event arguments
 */
public class WidgetEventListener<E> {
    private final View source;
    private final String methodName;
    private final Class<E> eventArgsClass;
    /**
     * Looked up on the first invoke, then cached together with host.
     */
    private Method method;
    private Context host;

    protected WidgetEventListener(View source, String methodName, Class<E> eventArgsClass) {
        this.source = source;
        this.methodName = methodName;
        this.eventArgsClass = eventArgsClass;
    }

    protected void invoke(E eventArgs) {
        if (method == null) {
            resolveMethod();
        }
        try {
            // getMethod finds only public methods, so the handler must be public.
            method.invoke(host, eventArgs);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // An exception thrown by the handler itself arrives wrapped and is rethrown here.
            throw new IllegalStateException("Could not execute method " + methodName + " for " + source, e);
        }
    }

    private void resolveMethod() {
        Context context = source.getContext();
        while (context != null) {
            try {
                // Restricted contexts are skipped, and the search goes on to their base context.
                if (!context.isRestricted()) {
                    // The parameter type must equal eventArgsClass exactly. A method taking a
                    // supertype is not found.
                    method = context.getClass().getMethod(methodName, eventArgsClass);
                    host = context;
                    return;
                }
            } catch (NoSuchMethodException e) {
                // try the wrapped context
            }
            // Walks inward through ContextWrapper base contexts and stops at one that wraps
            // nothing.
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        // Thrown on the first invoke, not when the listener is created.
        throw new IllegalStateException("Could not find method " + methodName + "("
                + eventArgsClass.getSimpleName() + ") in a context of " + source);
    }
}
