package my.fensario.anc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CloseActivity extends AppCompatActivity {
    /**shows its layout and finishes itself right away**/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close);
        finish();
    }
}
