/*
 * Walks the app's start-up path under Robolectric. It builds the welcome screen, then the guide
 * screen from the intent the welcome screen started, then whatever screen the guide starts from
 * gotoMainPage. Each screen is shown by idling the main looper and printing its class, title and
 * visible texts. Its decor view is then drawn into a PNG named after the class. Native graphics
 * mode and a fixed 360 by 640 dp screen make the drawings real and the same size on each run.
 */
package com.renvavo.zhima;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavo.zhima.ui.activity.WebGuideActivity;
import com.renvavo.zhima.ui.activity.WebWelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The program's start (README, "Start the program"; not part of the test run): starts the stand-in server, launches
 * WebWelcomeActivity under Robolectric and follows the app to MainActivity, printing what each screen shows and
 * saving a screenshot of each under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ProgramStart extends ServerTestBase {

	@Test
	public void start() throws Exception {
		grantPermissions();
		Activity welcome = Robolectric.buildActivity(WebWelcomeActivity.class).setup().get();
		show(welcome);
		Intent next = nextStarted(welcome);
		Activity guide = Robolectric.buildActivity(WebGuideActivity.class, next).setup().get();
		show(guide);
		((WebGuideActivity) guide).gotoMainPage();
		next = shadowOf(guide).getNextStartedActivity();
		// The main screen's class is read from the started intent rather than fixed here.
		final Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		waitFor("the main screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The screen counts as laid out once its decor view has a width; drawn earlier,
				// the screenshot would be only 1 by 1.
				return main.getWindow().getDecorView().getWidth() > 0;
			}
		});
		show(main);
	}

	private static void show(Activity a) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder texts = new StringBuilder();
		collectTexts(a.getWindow().getDecorView(), texts);
		System.out.println("== " + a.getClass().getName() + (a.getTitle() == null ? "" : " \"" + a.getTitle() + "\""));
		System.out.println("   shows: " + (texts.length() == 0 ? "(no text)" : texts));
		View v = a.getWindow().getDecorView();
		// At least 1 by 1, because a bitmap cannot be created with a zero side.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, a.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value is ignored.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + png.getAbsolutePath());
	}

	private static void collectTexts(View v, StringBuilder texts) {
		// Skips invisible and gone views together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Texts are joined in depth-first order: "A" then "B" gives "A | B".
			texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
