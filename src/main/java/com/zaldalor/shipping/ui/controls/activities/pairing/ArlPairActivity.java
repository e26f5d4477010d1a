/*
 * Lets the user pair the device by entering a code. The code is sent on a background thread
 * through AuthenticationService.pair. On success the main screen replaces the whole task; on
 * failure the button is re-enabled and either a wrong-code error or the no-connection panel is
 * shown. The screen also binds its branding view model, shows the server path and opens the
 * privacy policy and demo-registration links.
 */
package com.zaldalor.shipping.ui.controls.activities.pairing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import arl.terminal.marinelogger.FlavorSettings;
import arl.terminal.marinelogger.ui.view.MainActivity;

import com.zaldalor.shipping.android.ArlApplication;
import com.zaldalor.shipping.android.network.NetworkException;
import com.zaldalor.shipping.android.refactor.auth.AuthenticationService;
import com.zaldalor.shipping.general.tools.DeviceIdentity;
import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.general.uicontrols.databinding.ArlActivityPairBinding;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pairs the device: the auth code typed goes to the server, which answers with the token that
 * AuthenticationService keeps; then the main screen opens.
 */
public class ArlPairActivity extends Activity {
    private static final Logger logger = LoggerFactory.getLogger(ArlPairActivity.class);
    private ArlActivityPairBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ArlActivityPairBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The app name and logo on a light blue background are what the layout shows above the
        // form.
        binding.setArlPairViewModel(new ArlPairViewModel(getString(R.string.app_name),
                getDrawable(R.drawable.arl_app_logo), new ColorDrawable(0xFFE3F2FD)));
        binding.serverName.setText(FlavorSettings.getServerApiPath());

        binding.pairButton.setOnClickListener(v -> pair());
        binding.privacyPolicyTextLink.setOnClickListener(v -> openLink(FlavorSettings.getPrivacyPolicyApiUrl()));
        // The demo link is a format string filled with this device's id.
        binding.tryOutTextLink.setOnClickListener(v -> openLink(
                String.format(FlavorSettings.getDemoRegisterLink(), DeviceIdentity.getDeviceId())));
    }

    private void pair() {
        final String code = binding.authCode.getText().toString().trim();
        // An empty code sends no request; the error is shown on the field.
        if (code.isEmpty()) {
            binding.authCode.setError(getString(R.string.pair_code_empty));
            return;
        }
        // Disabling the button stops a second request while one is running; the panel from an
        // earlier failure is hidden again.
        binding.pairButton.setEnabled(false);
        binding.arlNoConnectionPanel.setVisibility(View.GONE);
        final AuthenticationService authService =
                ((ArlApplication) getApplication()).getArlComponent().provideAuthenticationService();
        // pair does network I/O, so it runs off the main thread; both outcomes return to the UI
        // thread through runOnUiThread because views may only be changed there.
        new Thread(() -> {
            try {
                authService.pair(code);
                runOnUiThread(this::onPaired);
            } catch (IOException e) {
                logger.error("Pairing failed", e);
                runOnUiThread(() -> onPairFailed(e));
            }
        }).start();
    }

    private void onPaired() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the pairing screen from the back stack, so Back does
        // not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A 401 from the server means a wrong code; any other failure shows the no-connection panel.
     */
    private void onPairFailed(IOException e) {
        binding.pairButton.setEnabled(true);
        // Only a NetworkException carrying 401 counts as a wrong code; other IOExceptions, such as
        // timeouts, go to the no-connection panel.
        if (e instanceof NetworkException
                && Integer.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(((NetworkException) e).getCode())) {
            binding.authCode.setError(getString(R.string.pair_code_wrong));
        } else {
            binding.arlNoConnectionPanel.setVisibility(View.VISIBLE);
        }
    }

    private void openLink(String url) {
        // ACTION_VIEW hands the URL to whichever app handles such links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
