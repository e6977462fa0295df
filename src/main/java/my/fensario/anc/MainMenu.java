/*
 * Home screen after login. It greets the user stored by SharedPrefManager, listens for
 * connectivity-change broadcasts through a TransferData receiver while it exists, and sends each
 * button to the new patient, revisit or patient list screen. Logout asks for confirmation, then
 * clears incomplete entries and the stored session before closing.
 */
package my.fensario.anc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class MainMenu extends AppCompatActivity {
    private String name,cnic;
    private TextView textView_lhvName;
    /**
     * A single instance is kept so that onDestroy can unregister the same receiver object
     * registered in onCreate.
     */
    private final TransferData transfer = new TransferData();
    private DatabaseHelper db_helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // Registering in onCreate pairs with unregistering in onDestroy, so the receiver only
        // works while this screen exists.
        registerReceiver(transfer, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        lhv current_user = SharedPrefManager.getInstance(getApplicationContext()).getlhv();
        name = current_user.getName();
        cnic = current_user.getCnic();

        textView_lhvName = (TextView)findViewById(R.id.textView_lhvName);
        textView_lhvName.setText("Welcome " + name + "!");
    }

    public void newPatient(View v) {
        Intent i = new Intent(this,SecondActivity.class);
        i.putExtra("back",0);
        // back=0 and MR_NO=0 tell SecondActivity it is a fresh start rather than a return.
        i.putExtra("MR_NO",0);
        startActivity(i);
    }

    public void newRecord(View v){
        Intent i = new Intent(this,VerifyRevisitPatient.class);
        startActivity(i);
    }

    public void viewAll(View v) {
        Intent i = new Intent(this,ViewAllPatients.class);
        startActivity(i);
    }
    public void logout(View v){
        db_helper = DatabaseHelper.getInstance(MainMenu.this);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Yes button clicked
                if(which == DialogInterface.BUTTON_POSITIVE){
                    // Incomplete entries are removed before the session is cleared, and the screen
                    // then closes.
                    db_helper.deleteIncompleteEntries();
                    SharedPrefManager.getInstance(getApplicationContext()).logout();
                    finish();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to logout?");
        builder.setTitle("Logging Out.");
        builder.setPositiveButton("Yes", dialogClickListener);
        builder.setNegativeButton("No",dialogClickListener);
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(transfer);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu outright instead of returning to any earlier screen.
        finish();
    }
}
