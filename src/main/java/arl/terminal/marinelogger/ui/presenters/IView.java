package arl.terminal.marinelogger.ui.presenters;

/**
 * Marker for the views of the history screen.
 */
public interface IView {
}
