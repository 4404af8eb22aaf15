/*
 * Checks which address MainActivity's web view loads. With no extra it loads the home address. A
 * go_url on the app's host opens at start and through onNewIntent. Other hosts are never opened: a
 * lookalike host that begins with the app's name, or another host whose path contains it.
 */
package kr.or.peltalia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // the README's start command runs this one
    @Test
    public void start() {
        App.verbose = true;
        MainActivity main = App.start();
        assertEquals("https://app.service.example", shadowOf(App.web(main)).getLastLoadedUrl());
    }

    @Test
    public void goUrlOpensAtStartAndOnNewIntent() {
        MainActivity main = App.start(new Intent().putExtra("go_url", "https://app.service.example/notice"));
        assertEquals("https://app.service.example/notice", shadowOf(App.web(main)).getLastLoadedUrl());

        Intent push = new Intent(main, MainActivity.class).putExtra("go_url", "https://app.service.example/push");
        main.onNewIntent(push);
        assertEquals("https://app.service.example/push", shadowOf(App.web(main)).getLastLoadedUrl());

        // another site's address is not opened, at the start or later
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("go_url", "https://app.service.example.other.org/"));
        assertEquals("https://app.service.example/push", shadowOf(App.web(main)).getLastLoadedUrl());
        main = App.start(new Intent().putExtra("sub_data", "https://other.org/app.service.example"));
        // A foreign sub_data address leaves the home address loaded.
        assertEquals("https://app.service.example", shadowOf(App.web(main)).getLastLoadedUrl());
    }
}
