/*
 * Screen for backup, restore and export, each handled by BackupHelper. Backup and restore need an
 * email address saved in Settings; if none is saved, the email dialog opens instead, and it also
 * opens at startup when no email exists. For unpaid users an interstitial ad is loaded in onCreate
 * and shown when the result dialog is confirmed. hideProgress, showResultDialog and
 * showStatusMessage are public methods that manage the shared LoadingDialog and report the
 * outcome.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.com.base.R;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import backup.BackupHelper;
import util.PermissionChecker;
import app.quiz.ColorResolver;
import app.quiz.LoadingDialog;
import app.quiz.Settings;

import java.util.regex.Pattern;

public class BackupActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView emailView;
    private InterstitialAd interstitialAd;

    @Override
    public void onClick(View v) {
        // Backup and restore check the email first. From API 30, export runs directly; older
        // versions need WRITE_EXTERNAL_STORAGE, and nothing happens here if PermissionChecker
        // returns false.
        switch (v.getId()){
            case R.id.backup:
                if (hasBackupEmail())
                    BackupHelper.getInstance(this).backup();
                 break;
            case R.id.restore:
                if (hasBackupEmail())
                    BackupHelper.getInstance(this).restore();
                 break;
            case R.id.email:
                showEmailDialog();
                break;
            case R.id.export:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    BackupHelper.getInstance(this).export();
                } else {
                    if(PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        BackupHelper.getInstance(this).export();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492893);
        Toolbar toolbar = (Toolbar) findViewById(2131296928);
        setSupportActionBar(toolbar);

        getWindow().setNavigationBarColor(getThemeColor(2130968867));
        getWindow().setStatusBarColor(getThemeColor(2130968869));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emailView = findViewById(R.id.email);
        emailView.setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        // When no email is saved, this opens the email dialog as soon as the screen appears.
        showSavedEmail();
        if (!Settings.getInstance(this).isPaid())
            loadInterstitialAd();

        // Resumes a status message pending in BackupHelper by showing the loading dialog with that
        // text.
        if (BackupHelper.getInstance(this).shouldShowMessage()){
            showStatusMessage();
        }
    }

    private int getThemeColor(int attr){
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * Returns false after opening the email dialog, so the caller skips the action until an email
     * is saved.
     */
    private boolean hasBackupEmail(){
        Settings settings = Settings.getInstance(this);
        if (!settings.getEmail().isEmpty())
            return true;
        else {
            showEmailDialog();
            return false;
        }
    }

    private boolean isValidEmail(String email) {
        return Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$").matcher(email).matches();
    }

    private void showSavedEmail(){
        String email = Settings.getInstance(this).getEmail();
        if (!email.isEmpty())
            emailView.setText(email);
        else
            showEmailDialog();
    }
    /**
     * The ad is held only between loading and its first dismissal or failed show. Both callbacks
     * clear it, so each loaded ad is shown at most once, and only onCreate loads another.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(2131886117), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });

                    }
                });
    }

    /**
     * Exceptions from show are caught and printed, so a failed ad never interrupts the screen.
     */
    private void showInterstitialAd(){
        try {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                Log.d("AdmobTag", "The interstitial ad wasn't ready yet.");

            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showEmailDialog(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setText(Settings.getInstance(this).getEmail());
        dialogBuilder.setTitle(getString(2131886434));
        dialogBuilder.setView(editText);
        dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                // The entry is trimmed and lowercased before it is checked. An invalid address
                // just closes the dialog without saving; a valid one is saved and shown in
                // emailView.
                String email = editText.getText().toString().trim().toLowerCase();

                if (isValidEmail(email)) {
                    Settings settings = Settings.getInstance(BackupActivity.this);
                    settings.setEmail(email);
                    showSavedEmail();
                }
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> {});
            AlertDialog dialog = dialogBuilder.create();
            // getButton returns the buttons only once the dialog is shown, so the colors are set
            // in the show listener.
            dialog.setOnShowListener( dialogInterface -> {

                int textColor = ColorResolver.resolve(BackupActivity.this, 2131100440);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColor);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor);
            });

            dialog.show();
    }

    public void hideProgress() {
        LoadingDialog.dismiss();
    }

    /**
     * Closes the loading dialog before reporting. The success flag picks between two message
     * strings, and OK also shows the ad if one is loaded.
     */
    public void showResultDialog(boolean success){
        LoadingDialog.dismiss();
        String message = success? getString(2131886132): getString(2131886178);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(message);
        dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            dialog.dismiss();
            showInterstitialAd();
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {

            int textColor = ColorResolver.resolve(BackupActivity.this, 2131100440);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor);
        });

        dialog.show();
    }

    public void showStatusMessage (){
        String messageKey = BackupHelper.getInstance(this).getMessageKey();
        // The key is a string resource name, looked up by name at runtime.
        int resId = getResources().getIdentifier(messageKey, "string", this.getPackageName());
        LoadingDialog.show(BackupActivity.this, getString(resId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
