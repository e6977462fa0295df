/*
 * Lists every patient record from the database helper as one row of a table, showing registration
 * number, name, husband name, contact, last visit and a status icon. onCreate loads the list once
 * and, for each record, asks the helper for the last visit and, when the stored status is 1, for a
 * recomputed status, then builds the cells through createTextView and createImageView. Those
 * helpers read the shared fields row_height and outline, so onCreate must set both before building
 * rows. Tapping a name opens ViewSpecificPatient with that record's MR_NO as a long extra.
 */
package my.fensario.anc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.List;

public class ViewAllPatients extends AppCompatActivity {

    /**
     * One Drawable instance, loaded once in onCreate, that createImageView sets as the background
     * of each status cell.
     */
    private Drawable outline;
    /**
     * Height in pixels of each cell: 40dp converted for the screen density. Both cell builders
     * read it, so it must be set before the first row is built.
     */
    private int row_height;
    private DatabaseHelper db_helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_patients);

        TableLayout rootLayout = (TableLayout) findViewById(R.id.main_table);

        Drawable tickMark = ContextCompat.getDrawable(this,R.drawable.tick_mark_new);
        Drawable waitMark = ContextCompat.getDrawable(this, R.drawable.wait_new);
        Drawable warningMark = ContextCompat.getDrawable(this,R.drawable.warning_new);
        // Left null so that any status code the switch does not know shows a bordered cell with no
        // image.
        Drawable emptyMark = null;

        outline = ContextCompat.getDrawable(this, R.drawable.cell_shape);

        row_height = dp(40);

        // Padding in left, top, right, bottom order, as createTextView reads it: 5dp on each side
        // and none above or below.
        int[] padding = new int[4];
        padding[0] = dp(5);
        padding[1] = padding[3] = 0;
        padding[2] = dp(5);

        //View the All Patient Details saved under Sqlite Database...\\
        db_helper = DatabaseHelper.getInstance(this);
        List<PatientDetailData> patientDetailsList = db_helper.getAllPatientDetails();

        // One row per record, in list order. An empty list adds no rows.
        for(int i = 0; i < patientDetailsList.size(); i++)
        {
            // Declared final so the click listener below can capture it, and each row's listener
            // keeps its own MR_NO.
            final long mrNoCaptured = patientDetailsList.get(i).MR_NO;

            //Show Last ANC Visit Date and Time...\\
            final String lastANCvisitDate = db_helper.lastANCVisit(mrNoCaptured);

            String anc_reg_no = patientDetailsList.get(i).anc_reg_no;
            String patientName = patientDetailsList.get(i).patient_name;
            String husbandName = patientDetailsList.get(i).husband_name;
            String contactNumber = patientDetailsList.get(i).contact;
            int transfer_status = patientDetailsList.get(i).transfer_status;

            TableRow tableRow = new TableRow(this);

            // Odd indexes get a gray background, which gives alternating stripes: rows 1, 3, 5 are
            // gray and rows 0, 2, 4 keep the default.
            if(i % 2 != 0)
                tableRow.setBackgroundColor(Color.GRAY);

            tableRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // The order of the addView calls sets the column order: registration number, name,
            // husband, contact, last visit, status.
            tableRow.addView(createTextView(anc_reg_no, Color.BLACK, 18, padding, false));

            // Only the name cell is blue, underlined and clickable.
            TextView nameTxtView = createTextView(patientName, Color.BLUE, 18, padding, true);
            nameTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewAllPatients.this, ViewSpecificPatient.class);
                    intent.putExtra("MR_NO", mrNoCaptured);
                    startActivity(intent);
                }
            });
            tableRow.addView(nameTxtView);

            tableRow.addView(createTextView(husbandName, Color.BLACK, 18, padding, false));
            tableRow.addView(createTextView(contactNumber, Color.BLACK, 18, padding, false));
            tableRow.addView(createTextView(lastANCvisitDate, Color.BLACK, 18, padding, false));

            Drawable transferMark;

            // A stored status of 1 is replaced by the helper's recomputed value, cast from long to
            // int. Any other stored value is used as it is. For example, if the helper returns 2,
            // the row shows the wait icon.
            if(transfer_status == 1) {
                transfer_status = (int) db_helper.checkAllTransferStatus(mrNoCaptured);
            }

            // Codes 0 and 1 both show the tick, 2 shows the wait icon, 3 shows the warning icon,
            // and any other code shows no image.
            switch(transfer_status)
            {
                case 0:
                    //Patient is Transferred \\
                    transferMark = tickMark;
                    break;
                case 1:
                    //Patient is Transferred \\
                    transferMark = tickMark;
                    break;
                case 2:
                    //Patient is in Transfer Queue \\
                    transferMark = waitMark;
                    break;
                case 3:
                    //Patient's ANCRegistration Information is inserted and Visit records and other information is pending... \\
                    transferMark = warningMark;
                    break;
                default:
                    transferMark = emptyMark;
                    break;
            }
            tableRow.addView(createImageView(transferMark));

            rootLayout.addView(tableRow);
        }
    }

    /**
     * Builds one centred, bordered cell that is row_height tall. setTextSize takes txtSize in
     * scaled pixels. padding needs at least four entries, in left, top, right, bottom order. When
     * isUnderline is true, the underline flag is ORed into the existing paint flags, so the other
     * flags are kept.
     */
    private TextView createTextView(String text, int txtColor, int txtSize, int[] padding, boolean isUnderline)
    {
        TextView retTextView = new TextView(this);
        retTextView.setText(text);
        retTextView.setTextColor(txtColor);
        retTextView.setTextSize(txtSize);
        retTextView.setPadding(padding[0], padding[1], padding[2], padding[3]);
        retTextView.setHeight(row_height);
        retTextView.setGravity(Gravity.CENTER);
        // The border is loaded from resources for each text cell, unlike the shared outline used
        // by the image cells.
        retTextView.setBackground(getResources().getDrawable(R.drawable.cell_shape));

        if(isUnderline)
            retTextView.setPaintFlags(retTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return retTextView;
    }

    /**
     * Wraps a drawable in a cell with wrap-content width, row_height height and 5dp of padding
     * above and below. A null drawable gives an empty bordered cell.
     */
    private ImageView createImageView(Drawable drawable)
    {
        ImageView imgView = new ImageView(this);
        imgView.setImageDrawable(drawable);
        imgView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, row_height));
        imgView.setPadding(0, dp(5), 0, dp(5));
        imgView.setBackground(outline);
        return imgView;
    }

    /**
     * Converts dp to pixels for the display density, and the cast truncates the result. For
     * example, at density 2.0, dp(40) gives 80; at density 1.5, dp(5) gives 7.5, which truncates
     * to 7.
     */
    private int dp(int value)
    {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

}
