package com.fenneLin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneLin.activityComm.BookStore;
import com.fenneLin.views.AlignedTextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * The host's part of a start (mvn -B test -Dtest=Start): the stand-in server, the proxy setting
 * that points the program at it, the launcher BookStore; then a PNG of the screen (tall enough for
 * every section) and its texts, each section's after the name of its view (Navi_N).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h3800dp")
public class Start {
	@Test
	public void start() throws Exception {
		TestSupport.StartServer();
		BookStore aStore = Robolectric.buildActivity(BookStore.class).setup().get();
		ViewGroup aSections = (ViewGroup) aStore.findViewById(R.id.bookstore_sections_ll);
		// until the sections have come and then two seconds more for their covers
		TestSupport.WaitFor(() -> aSections.getChildCount() > 0);
		long aEnd = System.currentTimeMillis() + 2000;
		TestSupport.WaitFor(() -> System.currentTimeMillis() > aEnd);
		View aDecor = aStore.getWindow().getDecorView();
		aDecor.measure(View.MeasureSpec.makeMeasureSpec(aDecor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(aDecor.getHeight(), View.MeasureSpec.EXACTLY));
		aDecor.layout(0, 0, aDecor.getMeasuredWidth(), aDecor.getMeasuredHeight());
		Bitmap aBitmap = Bitmap.createBitmap(aDecor.getWidth(), aDecor.getHeight(), Bitmap.Config.ARGB_8888);
		aDecor.draw(new Canvas(aBitmap));
		File aPng = new File("target/bookstore.png").getAbsoluteFile();
		FileOutputStream aOut = new FileOutputStream(aPng);
		aBitmap.compress(Bitmap.CompressFormat.PNG, 100, aOut);
		aOut.close();
		System.out.println("screen: " + aPng);
		PrintTexts(aStore.findViewById(R.id.bookstore_title_tv));
		for (int i = 0; i < aSections.getChildCount(); i++) {
			System.out.println("[" + aSections.getChildAt(i).getClass().getSimpleName() + "]");
			PrintTexts(aSections.getChildAt(i));
		}
		StubServer.stop();
	}

	private static void PrintTexts(View aView) {
		if (!aView.isShown())
			return;
		String aText = aView instanceof TextView ? ((TextView) aView).getText().toString()
				: aView instanceof AlignedTextView ? ((AlignedTextView) aView).getText() : null;
		if (aText != null && aText.length() > 0)
			System.out.println(aText);
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++)
			PrintTexts(((ViewGroup) aView).getChildAt(i));
	}
}
