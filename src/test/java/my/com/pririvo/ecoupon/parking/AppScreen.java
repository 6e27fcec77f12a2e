package my.com.pririvo.ecoupon.parking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.activity.SignInActivity;
import my.com.pririvo.ecoupon.parking.service.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the app (MainActivity) on Robolectric against the back end already running at
 * 127.0.0.1:8089 (the README's back-end command; none is started here), signs in when -Dapp.email
 * and -Dapp.password are given, saves the screen then shown to target/screen.png and prints its
 * visible texts. Its name keeps it out of the default test run; run it with
 * mvn -B test -Dtest=AppScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppScreen extends AppTestBase {

    /** The back end is the one already running. */
    @Override
    public void startBackend() {
    }

    @Test
    public void show() throws Exception {
        ActivityController<MainActivity> main = launch();
        // Not signed in, MainActivity starts sign-in for a result; that intent is reused.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        String email = System.getProperty("app.email");
        Activity shown;
        // Without an email the sign-in screen is shown as it first appears.
        if (email == null) {
            shown = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        } else {
            SignInActivity signIn = signIn(intent, email, System.getProperty("app.password", "")).get();
            // Signed in (the registration service is started) or refused (the dialogs are gone)
            waitUntil("the sign-in's answer", () -> shadowOf(app()).peekNextStartedService() != null
                    || !ShadowDialog.getLatestDialog().isShowing());
            shown = signIn;
            // A started service means the sign-in succeeded; otherwise the refused sign-in screen
            // is shown.
            if (shadowOf(app()).peekNextStartedService() != null) {
                Intent service = shadowOf(app()).getNextStartedService();
                // Robolectric does not run a started IntentService, so it is run here by hand,
                // with start id 1.
                Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);
                waitUntil("sign-in to finish", signIn::isFinishing);
                // Robolectric does not hand one activity's result to another; it is delivered by
                // hand.
                shadowOf(main.get()).receiveResult(new Intent(main.get(), SignInActivity.class),
                        shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
                shown = main.get();
            }
        }
        // Lets pending work finish and the screen lay out before it is drawn.
        settle();

        View decor = shown.getWindow().getDecorView();
        // The decor view must already have a size; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory, the module folder under Maven.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(shown.getClass().getSimpleName() + ", saved to " + file.getAbsolutePath() + ", shows:");
        printTexts(decor);
        if (ShadowToast.getLatestToast() != null) {
            // Reads the toast's text from its view's R.id.text.
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
            System.out.println("  toast: " + toast.getText());
        }
    }

    /** The texts of the text views and buttons on screen, as shown (capitals, dots); an empty field's hint in []. */
    private static void printTexts(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if (shown.length() == 0) {
                shown = text.getHint() == null ? "" : "[" + text.getHint() + "]";
            } else if (text.getTransformationMethod() != null) {
                // The transformation is applied to print what is seen, such as password dots or
                // capitals.
                shown = text.getTransformationMethod().getTransformation(shown, text).toString();
            }
            // A field with neither text nor hint prints nothing.
            if (shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
    }
}
