/*
 * Boots the launcher activity as the tests do, prints the tree of visible widgets, and renders the
 * window to target/screen.png so the screen can be looked at. It asserts nothing, and native
 * graphics mode is what makes draw produce real pixels.
 */
package com.telranix.TaeKwonDo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalrilio.viz.interfaces.RFWidgetContainer;
import com.dalrilio.viz.widgets.RFTextWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as a launcher does; prints the widgets of the view it shows
 * and writes the window to target/screen.png. Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		TaeKwanDoA activity = Robolectric.buildActivity(TaeKwanDoA.class).setup().get();
		// This lets the first view's posted layout work finish before the tree is printed or
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();

		print(activity.getLoadView().getMainWidget(), "");

		View window = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's measured size, so the whole window fits.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		// mkdirs creates target when it is missing, and an existing folder is fine.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window " + window.getWidth() + " x " + window.getHeight() + " written to " + file.getAbsolutePath());
	}

	/**
	 * Each line gives the indent, the name, the id, any quoted text, and the frame. A hidden
	 * widget is skipped along with its whole subtree, and each container level adds two spaces.
	 */
	private static void print(RFWidget widget, String indent) {
		if (widget.isHidden()) {
			return;
		}
		String text = (widget instanceof RFTextWidget) ? " \"" + ((RFTextWidget) widget).getText() + "\"" : "";
		System.out.println(indent + widget.getName() + " " + widget.getId() + text + " " + widget.getFrame());
		if (widget instanceof RFWidgetContainer) {
			for (RFWidget child : ((RFWidgetContainer) widget).getSubwidgets()) {
				print(child, indent + "  ");
			}
		}
	}
}
