/*
 * Runs the app's start path under Robolectric and prints what appears. The launcher is built, and
 * once it finishes, the activity it started is built with the launcher's intent. Then the
 * headlines and the titles in the menu grid are printed. If nothing answers at the app's base URL,
 * the local test server is first started on that URL's port. main runs this test through JUnitCore
 * and turns the outcome into the exit code.
 */
package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.view.activity.LauncherActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): runs the launcher under Robolectric, the app's host here, with the
 * server stand-in at the app's configured address when nothing answers there, and prints what the
 * first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(ProgramStart.class);
		// Prints each failure's stack trace, so a failed start shows on the console.
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Exit code is 0 on success and 1 on any failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		URL base = new URL(ZhiyueUrl.getBaseUrl());
		// Any HTTP response, even an error status, counts as a server being there, and only a
		// connection failure starts the local server.
		try {
			((HttpURLConnection) base.openConnection()).getResponseCode();
		} catch (java.io.IOException e) {
			ZhiyueServer.start(base.getPort());
			System.out.println("server stand-in started at " + base);
		}
		final ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		// The launcher finishes after it has started the next screen, which is then read from the
		// shadow.
		AppTestSupport.waitFor(() -> launcher.get().isFinishing());
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		System.out.println("screen: " + next.getComponent().getShortClassName());
		// Builds whichever activity the launcher asked for, using the launcher's intent, instead
		// of assuming a fixed menu class.
		android.app.Activity menu = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
		// Headlines are printed only when the model holds an app resource.
		if (AppTestSupport.app().getZhiyueModel().getAppResource() != null)
			for (HeadLine headLine : AppTestSupport.app().getZhiyueModel().getAppResource().getHeadLines())
				System.out.println("headline: " + headLine.getTitle());
		final GridView grid = (GridView) menu.findViewById(R.id.nav_grid_page_grid);
		// Waits until the grid has bound at least one cell before reading titles.
		AppTestSupport.waitFor(() -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++)
			System.out.println("menu: " + ((TextView) grid.getChildAt(i).findViewById(R.id.nav_item_title)).getText());
		// Stops the local test server before the test returns.
		ZhiyueServer.stop();
	}
}
