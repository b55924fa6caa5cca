package com.example.managementresiko;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.android.volley.RequestQueue;
import com.example.managementresiko.app.AppController;
import com.example.managementresiko.helper.SQLiteHandler;
import com.example.managementresiko.helper.SessionManager;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.KuesionerServer;

// ProsedurActivity for respondent R7, with the questionnaire stand-in serving the records each test writes.
@RunWith(RobolectricTestRunner.class)
public class ProsedurActivityTest {

    @Rule
    public TemporaryFolder records = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private AtomicInteger answers;
    private ActivityController<ProsedurActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = KuesionerServer.start(records.getRoot().toPath(), KuesionerServer.PORT);
        answers = countAnswers();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // Counts the answers to the app's requests, once they have run on the main thread.
    static AtomicInteger countAnswers() throws ReflectiveOperationException {
        AtomicInteger answers = new AtomicInteger();
        Field queue = AppController.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(AppController.getInstance(RuntimeEnvironment.getApplication())))
                .addRequestFinishedListener(request -> answers.incrementAndGet());
        return answers;
    }

    // Runs the main looper until that many answers have come.
    static void awaitAnswers(AtomicInteger answers, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && answers.get() < count; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, answers.get());
    }

    static List<Boolean> marks(ProsedurActivity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            marks.add(menu.getItem(i).getActionView() != null);
        }
        return marks;
    }

    // Opens the screen, with a user stored on the device, once the first poll has its answer.
    private ProsedurActivity open(boolean signedIn) throws InterruptedException {
        new SessionManager(app).setLogin(signedIn);
        ContentValues user = new ContentValues();
        user.put("name", "Budi");
        try (SQLiteHandler db = new SQLiteHandler(app)) {
            db.getWritableDatabase().insert("user", null, user);
        }
        controller = Robolectric.buildActivity(ProsedurActivity.class,
                new Intent().putExtra("no_responden", "R7")).setup();
        ProsedurActivity activity = controller.get();
        awaitAnswers(answers, 1);
        return activity;
    }

    private void nextPoll() throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitAnswers(answers, answers.get() + 1);
    }

    // Stores R7 with every field filled but the given ones.
    private Path write(String... emptyFields) throws Exception {
        Properties fields = new Properties();
        for (String name : KuesionerServer.FIELDS) {
            fields.setProperty(name, "isi");
        }
        for (String name : emptyFields) {
            fields.setProperty(name, "");
        }
        Path record = records.getRoot().toPath().resolve("R7.properties");
        try (Writer out = Files.newBufferedWriter(record)) {
            fields.store(out, null);
        }
        return record;
    }

    private static String title(ProsedurActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertOpened(Class<?> next, ProsedurActivity activity) {
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void assertLoggedOut(ProsedurActivity activity) {
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(new SQLiteHandler(app).getUserDetails().isEmpty());
        assertOpened(Login_Activity.class, activity);
    }

    @Test
    public void opensOnTheProfileWithTheTenSectionsInTheDrawer() throws Exception {
        ProsedurActivity activity = open(true);
        assertEquals("Profil", title(activity));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(R.id.nav_profile_prosedure, menu.getItem(0).getItemId());
        assertEquals(R.id.nav_LKD, menu.getItem(9).getItemId());
        assertEquals(10, menu.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerItemMovesToItsSection() throws Exception {
        ProsedurActivity activity = open(true);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_RPKD, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.nav_RPKD, Navigation.findNavController(activity, R.id.nav_host_fragment_prosedure)
                .getCurrentDestination().getId());
        assertEquals("RPKD", title(activity));

        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), null).addToBackStack(null).commit();
        shadowOf(getMainLooper()).idle();
        assertEquals("RPKD", title(activity));
    }

    @Test
    public void notSignedInLogsOut() throws Exception {
        assertLoggedOut(open(false));
    }

    @Test
    public void logoutLogsOutOnYaOnly() throws Exception {
        ProsedurActivity activity = open(true);
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new SessionManager(app).isLoggedIn());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertLoggedOut(activity);
    }

    @Test
    public void selesaiOpensTheQuestionnaireList() throws Exception {
        ProsedurActivity activity = open(true);
        shadowOf(activity).clickMenuItem(R.id.action_selesai);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertOpened(ListKuesioner.class, activity);
    }

    @Test
    public void backOpensTheQuestionnaireListOnYaOnly() throws Exception {
        ProsedurActivity activity = open(true);
        activity.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertOpened(ListKuesioner.class, activity);
    }

    @Test
    public void pollingPausesInTheBackgroundAndEndsWithTheScreen() throws Exception {
        ProsedurActivity activity = open(true);
        controller.pause().stop();
        assertFalse(activity.handler.hasCallbacks(activity.refresh));
        controller.restart().resume();
        nextPoll();
        controller.pause().stop().destroy();
        assertFalse(activity.handler.hasCallbacks(activity.refresh));

        new SessionManager(app).setLogin(false);
        ActivityController<ProsedurActivity> signedOut = Robolectric.buildActivity(ProsedurActivity.class).create();
        signedOut.destroy();
        assertFalse(signedOut.get().handler.hasCallbacks(signedOut.get().refresh));
    }

    @Test
    public void eachPollMarksExactlyTheSectionsWithNoEmptyField() throws Exception {
        String[] evenEmpty = {"alamat", "b3_deskripsi", "c21_deskripsi", "c42_deskripsi", "d2_deskripsi"};
        List<Boolean> oddMarked = List.of(false, true, false, true, false, true, false, true, false, true);
        write(evenEmpty);
        ProsedurActivity activity = open(true);
        assertEquals(oddMarked, marks(activity));

        write("a2_deskripsi", "c13_deskripsi", "c34_deskripsi", "c51_deskripsi", "e4_deskripsi");
        nextPoll();
        assertEquals(List.of(true, false, true, false, true, false, true, false, true, false), marks(activity));

        write(evenEmpty);
        nextPoll();
        assertEquals(oddMarked, marks(activity));
    }

    @Test
    public void completeRecordMarksEverySectionAndARespondentNotHeldChangesNothing() throws Exception {
        ProsedurActivity activity = open(true);
        assertEquals(Collections.nCopies(10, false), marks(activity));

        Path record = write();
        nextPoll();
        List<Boolean> all = Collections.nCopies(10, true);
        assertEquals(all, marks(activity));

        Files.delete(record);
        nextPoll();
        assertEquals(all, marks(activity));
    }
}
