/*
 * Shows the procedure questionnaire screen for one respondent, with a navigation drawer whose
 * items open the questionnaire sections through the Navigation component. Every five seconds while
 * the screen is visible, a Runnable asks the server for that respondent's answers and puts a
 * checkmark view on each drawer item whose section has all its description fields filled. The
 * respondent code from the launching Intent feeds that request, and the menu-item fields are
 * refreshed by the Runnable before each request. Back presses and the finish/logout menu actions
 * go through confirmation dialogs before leaving for the questionnaire list or the login screen.
 */
package com.example.managementresiko;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.managementresiko.app.AppConfig;
import com.example.managementresiko.app.AppController;
import com.example.managementresiko.helper.SQLiteHandler;
import com.example.managementresiko.helper.SessionManager;
import com.example.managementresiko.prosedur.Profile;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProsedurActivity extends AppCompatActivity  {

    /**
     * Built once in onCreate and read again by onSupportNavigateUp, so both use the same set of
     * top-level destinations and the same drawer.
     */
    private AppBarConfiguration mAppBarConfiguration;
    private SQLiteHandler db;
    /**
     * Drawer items for the sections after the first, looked up again by each refresh run before
     * fetchData reads them; the first item is reached by position instead.
     */
    MenuItem item2, item3, item4, item5, item6, item7, item8, item9, item10;
    Menu menuNav;
    /**
     * Shared by DialogLogout and DialogSelesai; each call replaces it with a fresh builder before
     * showing.
     */
    AlertDialog.Builder dialog;
    NavigationView navigationView;
    /**
     * Appended as-is to the data URL, so a missing extra becomes the text "null" through string
     * concatenation.
     */
    String kd_responden;
    private SessionManager session;
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * posts to the main looper and the refresh and its UI updates run there.
     */
    Handler handler = new Handler();
    Runnable refresh;

    /**
     * Works only after onCreate has installed the toolbar as the support action bar; before that
     * getSupportActionBar returns null.
     */
    public void setActionBarTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prosedur);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        kd_responden = getIntent().getStringExtra("no_responden");
        refresh = new Runnable() {
            @Override
            public void run() {
                // The menu is read again on every run rather than cached once, and this must
                // happen before fetchData because the response handler uses these fields.
                menuNav =navigationView.getMenu(); //inisialisasi menu
                item2  =menuNav.findItem(R.id.nav_PSO);
                item3  =menuNav.findItem(R.id.nav_SK);
                item4  =menuNav.findItem(R.id.nav_JIDKD);
                item5  =menuNav.findItem(R.id.nav_RPKD);
                item6  =menuNav.findItem(R.id.nav_PKL);
                item7  =menuNav.findItem(R.id.nav_PEKD);
                item8  =menuNav.findItem(R.id.nav_PR);
                item9  =menuNav.findItem(R.id.nav_PP);
                item10  =menuNav.findItem(R.id.nav_LKD);
                // fetchData only queues an asynchronous request, so the next run is scheduled 5000
                // ms after this one without waiting for the reply; a slow reply can arrive after
                // the next request has gone out.
                fetchData();
                handler.postDelayed(refresh,5 *1000);
            }
        };
        // The first run is queued on the main looper and only starts after onCreate returns, so
        // navigationView has been assigned further down by the time the runnable reads it.
        handler.post(refresh);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        // Without a stored login the activity is sent to the login screen and finished, though the
        // first refresh has already been posted.
        if (!session.isLoggedIn()){
            logoutUser();
        }
        db.getUserDetails();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        getIntent().getStringExtra("table");
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.

        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_profile_prosedure, R.id.nav_SK, R.id.nav_PSO,  R.id.nav_JIDKD, R.id.nav_RPKD, R.id.nav_PKL,
                R.id.nav_PEKD, R.id.nav_PR,  R.id.nav_PP, R.id.nav_LKD)
                .setDrawerLayout(drawer)
                .build();
        // The nav host fragment must already exist in the inflated layout; setContentView above
        // supplies it.
        NavController navController = Navigation.findNavController(this,
                R.id.nav_host_fragment_prosedure);
        // Because the listed ids were passed as top-level destinations, the toolbar shows the
        // drawer toggle on each of them instead of an up arrow.
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        // Selecting a drawer item navigates to the destination with the same id and marks that
        // item as checked.
        NavigationUI.setupWithNavController(navigationView, navController);
        getSupportFragmentManager().addOnBackStackChangedListener(
                getListener());
    }

    // Polling stops while the screen is in the background and once it is gone.
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart is only reached after onStop has removed the callback, so reposting here
        // leaves a single pending copy of the loop.
        handler.post(refresh);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending Runnable ends the self-rescheduling chain; a request already in
        // flight can still deliver its response.
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refresh);
    }

    // method untuk mengutip data dari server
    private void fetchData() {
        // GET on the risk-data URL with the respondent code appended; both listeners run on the
        // main thread under Volley's default delivery.
        StringRequest stringRequest =
                new StringRequest(Request.Method.GET, AppConfig.URL_DATA_RISK + kd_responden, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // proses data json yang diterima dari http
                            JSONObject jsonObject = new JSONObject(response);
                            // When status is false nothing is touched, so the checkmarks keep
                            // whatever the previous poll set.
                            if (jsonObject.getBoolean("status")) {
                                JSONArray productObj = jsonObject.getJSONArray("data");
                                // Each entry overwrites the same ten items, so with several
                                // entries in the array only the last one decides the marks.
                                for (int i=0; i < productObj.length(); i++) {
                                    JSONObject c = productObj.getJSONObject(i);
                                    // A section counts as done only when every listed field is
                                    // non-empty; a single empty string removes the checkmark. A
                                    // missing key makes getString throw, which jumps to the catch
                                    // and leaves this and all later items as they were.
                                    if(!c.getString("nama_surveyor").isEmpty() && !c.getString("nama_perusahaan").isEmpty() && !c.getString("alamat").isEmpty()){
                                        // The first drawer item is taken by position, so this
                                        // depends on the menu order in the drawer resource.
                                        navigationView.getMenu().getItem(0).setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        navigationView.getMenu().getItem(0).setActionView(null);
                                    }

                                    if(!c.getString("a1_deskripsi").isEmpty() && !c.getString("a2_deskripsi").isEmpty() && !c.getString("a3_deskripsi").isEmpty()){
                                        item2.setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        item2.setActionView( null);
                                    }

                                    if(!c.getString("b1_deskripsi").isEmpty() && !c.getString("b2_deskripsi").isEmpty() && !c.getString("b3_deskripsi").isEmpty()){
                                        item3.setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        item3.setActionView( null);
                                    }

                                    // This section needs four fields, for example c11 to c14 all
                                    // filled; with c14 empty the action view is cleared.
                                    if(!c.getString("c11_deskripsi").isEmpty() && !c.getString("c12_deskripsi").isEmpty()  && !c.getString("c13_deskripsi").isEmpty()  && !c.getString("c14_deskripsi").isEmpty() ){
                                        item4.setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        item4.setActionView( null);
                                    }

                                    if(!c.getString("c21_deskripsi").isEmpty() && !c.getString("c22_deskripsi").isEmpty() && !c.getString("c23_deskripsi").isEmpty()){
                                        item5.setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        item5.setActionView( null);
                                    }

                                    if(!c.getString("c31_deskripsi").isEmpty() && !c.getString("c32_deskripsi").isEmpty() && !c.getString("c33_deskripsi").isEmpty() && !c.getString("c34_deskripsi").isEmpty()){
                                        item6.setActionView(R.layout.menu_ceklis);
                                    }

                                    else{
                                        item6.setActionView( null);
                                    }

                                    if(!c.getString("c41_deskripsi").isEmpty() && !c.getString("c42_deskripsi").isEmpty() && !c.getString("c43_deskripsi").isEmpty()){
                                        item7.setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        item7.setActionView( null);
                                    }

                                    if(!c.getString("c51_deskripsi").isEmpty() && !c.getString("c52_deskripsi").isEmpty() && !c.getString("c53_deskripsi").isEmpty() && !c.getString("c54_deskripsi").isEmpty()){
                                        item8.setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        item8.setActionView( null);
                                    }

                                    if(!c.getString("d1_deskripsi").isEmpty() && !c.getString("d2_deskripsi").isEmpty()){
                                        item9.setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        item9.setActionView( null);
                                    }

                                    // The last section needs all seven fields e1 to e7 to be
                                    // non-empty before it is marked.
                                    if(!c.getString("e1_deskripsi").isEmpty() && !c.getString("e2_deskripsi").isEmpty() && !c.getString("e3_deskripsi").isEmpty()
                                            && !c.getString("e4_deskripsi").isEmpty() && !c.getString("e5_deskripsi").isEmpty() && !c.getString("e6_deskripsi").isEmpty()
                                            && !c.getString("e7_deskripsi").isEmpty())
                                    {
                                        item10.setActionView(R.layout.menu_ceklis);
                                    }
                                    else{
                                        item10.setActionView( null);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged; the screen shows no message and the
                            // next run retries.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network and server errors are ignored, leaving the current marks in place
                    // until a later poll succeeds.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Goes through the app's shared request queue, created on first use from the application
        // context.
        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    // method dialog notifikasi
    @Override
    public void onBackPressed() {
        // super is never called, so Back never closes the screen directly; only the "Ya" button
        // leaves.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_info_outline_black_24dp);
        builder.setTitle("Konfirmasi");
        builder.setMessage("Apakah Anda sudah selesai? ");
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the questionnaire list and finishes this screen, which also stops polling
                // through onStop and onDestroy.
                startActivity(new Intent(ProsedurActivity.this, ListKuesioner.class));
                finish();
            }
        });
        builder.setNegativeButton("Belum", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        // Called on every back-stack change of the activity's fragment manager.
        return new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                // The section shown is the nav host's primary navigation fragment. It is
                // resumed by hand so it refreshes after back-stack changes.
                if (manager != null) {
                    // The visible section lives in the nav host's child manager, so the
                    // activity-level findFragmentById alone would return the host, not the
                    // section.
                    Fragment currFrag = manager.findFragmentById(R.id.nav_host_fragment_prosedure)
                            .getChildFragmentManager().getPrimaryNavigationFragment();
                    // Only the Profile section gets the extra onResume call; other sections are
                    // left alone.
                    if (currFrag instanceof Profile) {
                        currFrag.onResume();
                    }
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible in the toolbar.
        return true;}

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_prosedure);
        // At a top-level destination navigateUp opens the drawer; otherwise it pops the back
        // stack, and super handles the case where neither applies.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the finish and logout actions are handled here; any other id goes to the default
        // handling.
        if (id == R.id.action_selesai) {
            DialogSelesai();
            return true;
        }
        if (id == R.id.action_logout) {
            DialogLogout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //dialog logout untuk proses keluar dari aplikasi
    private void DialogLogout() {
        dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setIcon(R.drawable.ic_info_outline_black_24dp);
        dialog.setMessage("Apakah Anda ingin Keluar?");
        dialog.setTitle("Konfimasi");
        // The confirming choice is wired as the neutral button, with "Tidak" as the negative one;
        // tapping outside also cancels since the dialog is cancelable.
        dialog.setNeutralButton("Ya",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        logoutUser();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton("Tidak",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void DialogSelesai() {
        dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setIcon(R.drawable.ic_info_outline_black_24dp);
        dialog.setMessage("Apakah Anda sudah selesai?");
        dialog.setTitle("Konfimasi");
        dialog.setNeutralButton("Ya",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Same exit path as the Back dialog: open the list, then finish this
                        // activity.
                        startActivity(new Intent(ProsedurActivity.this, ListKuesioner.class));
                        finish();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton("Belum",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void logoutUser() {
        // Clears the login flag and the stored user rows before leaving, so a later start of this
        // screen sends the user back to login again.
        session.setLogin(false);
        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(ProsedurActivity.this, Login_Activity.class);
        startActivity(intent);
        finish();
    }
}
