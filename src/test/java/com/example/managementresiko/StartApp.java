package com.example.managementresiko;

import android.content.Intent;
import android.view.Menu;

import com.example.managementresiko.helper.SessionManager;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.KuesionerServer;

// README's start command, not a test: ProsedurActivity signed in for -Dno_responden, served stubs/records.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = KuesionerServer.start(Paths.get("stubs/records"), KuesionerServer.PORT);
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        AtomicInteger answers = ProsedurActivityTest.countAnswers();
        ProsedurActivity activity = Robolectric.buildActivity(ProsedurActivity.class,
                new Intent().putExtra("no_responden", System.getProperty("no_responden", "R001"))).setup().get();
        ProsedurActivityTest.awaitAnswers(answers, 1);
        server.stop(0);

        StringBuilder screen = new StringBuilder("\nToolbar: " + activity.getSupportActionBar().getTitle() + "\nDrawer:\n");
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<Boolean> marks = ProsedurActivityTest.marks(activity);
        for (int i = 0; i < menu.size(); i++) {
            screen.append(marks.get(i) ? "  [v] " : "  [ ] ").append(menu.getItem(i).getTitle()).append('\n');
        }
        System.out.println(screen);
    }
}
