/*
 * Stores antenatal patients, their past pregnancies and their antenatal visits in a local SQLite
 * file with three tables, where the two child tables point to patient_details by MR_NO and are
 * deleted with it. One helper from getInstance serves all callers: insert_activity2 creates or
 * updates a patient and returns her MR_NO, which insert_activity3, insert_activity5,
 * insert_activity6, insert_ANC and update_ANC then use to fill in columns or add child rows. Every
 * row carries transfer_status: insert_activity2, insert_activity5 and update_ANC write 3,
 * insert_activity6 moves a patient and all her child rows to 2, and the JSON import methods write
 * 1. The getunsynced methods read rows at 2, updatePatientStatus and the updateTransferStatus
 * methods set new values by key, and deleteIncompleteEntries removes rows at 1 or 3. Errors thrown
 * inside the try blocks are caught and turned into empty lists, 0, -1 or "" rather than passed to
 * the caller.
 */
package my.fensario.anc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, which opens fensario.db on the first getWritableDatabase or
 * getReadableDatabase call and runs onCreate, onUpgrade and onOpen as needed before handing the
 * database back. The public methods below open the database through those calls themselves, so
 * callers need no separate open step, and the helper keeps the opened database for later calls.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "fensario.db";


    /**
     * These names are used by the CREATE statements, by onUpgrade and by the queries below, but
     * the FOREIGN KEY clauses of the two child tables write patient_details as literal text, so
     * this value and those clauses must be changed together.
     */
    private static final String TABLE_PATIENT_DETAILS = "patient_details";
    /**
     * Past pregnancies and visits each carry MR_NO for the local link and anc_reg_no as a second
     * number; local writes set MR_NO directly, while the import methods derive MR_NO from
     * anc_reg_no through findMR.
     */
    private static final String TABLE_PAST_PREGNANCIES = "past_pregnancies";
    private static final String TABLE_ANTENATAL_VISIT_RECORD = "antenatal_visit_records";


    // Table Create Statements

    private final String CREATE_TABLE_PATIENT_DETAILS = "CREATE TABLE " + TABLE_PATIENT_DETAILS + "(MR_NO INTEGER PRIMARY KEY AUTOINCREMENT ,anc_reg_no INTEGER,emp_id INTEGER ,facility_code INTEGER,patient_name TEXT ,husband_name TEXT ,address TEXT ,cnic CHAR(15) ,contact CHAR(12),age CHAR(5),disability VARCHAR(20),lmp VARCHAR(11) ,edd VARCHAR(11) ,gravida CHAR(2) ,para CHAR(2) ,abortion CHAR(2) ,blood_group CHAR(2),height VARCHAR(5) ,muac_first CHAR(10) ," +
            "complication_hypertension TEXT ,complication_GD TEXT ,complication_anaemia TEXT ,complication_preeclampsia TEXT ,complication_other TEXT " +
            ",past_diabetesmellitus VARCHAR(3),past_heartDisease VARCHAR(3),past_drugAllergy VARCHAR(3),past_TB VARCHAR(3),past_hypertension VARCHAR(3),past_asthma VARCHAR(3),past_epilepsy VARCHAR(3),past_anyOther TEXT ,transfer_status TINYINT)";

    private final String CREATE_TABLE_PAST_PREGNANCIES = "CREATE TABLE " + TABLE_PAST_PREGNANCIES + "(preg_id INTEGER PRIMARY KEY AUTOINCREMENT,anc_reg_no INTEGER,MR_NO INTEGER,facility_code INTEGER,year_of_preg CHAR(4),outcome_of_preg VARCHAR(10),mode_of_delivery VARCHAR(20)," +
            "complicationsPregnancy TEXT,complicationsNatal TEXT,complicationsPostNatal TEXT,transfer_status TINYINT,"
            + " FOREIGN KEY ( MR_NO) REFERENCES patient_details ( MR_NO) ON DELETE CASCADE )";

    /**
     * Shared instance, written only inside the synchronized getInstance, so all callers in the
     * process reuse one helper and one open database instead of opening fensario.db several times.
     */
    private static DatabaseHelper sInstance;
    /**
     * visit_id comes from AUTOINCREMENT, so a later visit always gets a higher id than any earlier
     * one, which getLastVisitRecord and lastANCVisit rely on to find the latest visit. Clinical
     * values are kept in text columns; SQLite does not enforce VARCHAR lengths, so a longer string
     * is stored whole.
     */
    private final String CREATE_TABLE_ANTENATAL_VISIT_RECORD = "CREATE TABLE " + TABLE_ANTENATAL_VISIT_RECORD + "(visit_id INTEGER PRIMARY KEY AUTOINCREMENT,anc_reg_no INTEGER,MR_NO INTEGER,facility_code INTEGER,emp_id INTEGER,date VARCHAR(11) ,time VARCHAR(11) ,wop char(2) ,top VARCHAR(10),wt VARCHAR(5),temp VARCHAR(5) ,pulse VARCHAR(3),bp VARCHAR(10)," +
            "hb VARCHAR(10),bd VARCHAR(10),g_age VARCHAR(5),pof VARCHAR(10)," +
            "lof VARCHAR(10),fh VARCHAR(5),fca VARCHAR(10),placenta VARCHAR(10),af VARCHAR(15),fl VARCHAR(5),fhr VARCHAR(5), bsr VARCHAR(10),uds VARCHAR(20),muac VARCHAR(5),HBSAg VARCHAR(10),anti_hcv VARCHAR(10),refer VARCHAR(50),lhvcomments TEXT ,transfer_status TINYINT , FOREIGN KEY ( MR_NO) REFERENCES patient_details ( MR_NO) ON DELETE CASCADE )";

    /**
     * Runs one CREATE statement. Any exception is caught and dropped, so if one table cannot be
     * created onCreate still goes on to the next, and the helper opens with whichever tables did
     * get created.
     */
    private void createTable(SQLiteDatabase db, String createSql, String tableName) {
        try {
            db.execSQL(createSql);
        } catch (Exception ex) {
        }
    }

    /**
     * Private, so instances come only from getInstance. SQLiteOpenHelper compares DATABASE_VERSION
     * with the version stored in the file: a new file gets onCreate, a lower stored version gets
     * onUpgrade.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the helper on the first call, for the application context so that no screen is kept,
     * and returns that one helper and its connection from then on. synchronized keeps two callers
     * from each building one.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        if (sInstance == null) sInstance = new DatabaseHelper(context.getApplicationContext());

        return sInstance;
    }

    /**
     * Called each time the database is opened, after onCreate or onUpgrade if one of them ran, and
     * before the database reaches the caller.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys" + "=ON;");
        }
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        createTable(db, CREATE_TABLE_PATIENT_DETAILS, "Patient Details Table");
        // patient_details is created before the two tables whose foreign keys name it.
        createTable(db, CREATE_TABLE_PAST_PREGNANCIES, "Past Pregnancies Table");
        createTable(db, CREATE_TABLE_ANTENATAL_VISIT_RECORD, "Antenatal Visit Record Table");
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than DATABASE_VERSION. Each
     * DROP names a table by the constant its CREATE uses, and onCreate then makes all three anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATIENT_DETAILS);
        // Because all three tables are dropped and built again, a version bump loses every stored
        // row, whatever its transfer_status.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAST_PREGNANCIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANTENATAL_VISIT_RECORD);

        // Creating tables again
        onCreate(db);
    }


    // Updates the patient matching name, husband name and contact, or inserts a new one;
    // returns the patient's MR number, or -1 on failure
    public long insert_activity2(long emp_id, long facility_code, String patient_name, String husband_name, String address, String cnic, String contact, String age, String disability) {


        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        // Wrap the update or insert in a transaction
        db.beginTransaction();

        // id is changed only by a branch that also marks the transaction successful. An exception
        // anywhere in the try, including one from insertOrThrow, skips the success mark, leaves -1
        // as the result and lets endTransaction roll back.
        long id = -1;

        try {
            // The same values serve both the update and the insert. transfer_status 3 is among
            // them, so editing an existing patient here sets her back to 3 even if she was at 1 or
            // 2. The pregnancy and history columns are not in these values, so an update leaves
            // them as they were.
            ContentValues Values = new ContentValues();
            Values.put("emp_id", emp_id);
            Values.put("facility_code", facility_code);
            Values.put("patient_name", patient_name);
            Values.put("husband_name", husband_name);
            Values.put("address", address);
            Values.put("cnic", cnic);
            Values.put("contact", contact);
            Values.put("age", age);
            Values.put("disability", disability);
            Values.put("transfer_status", 3);
            // An existing patient is recognised only by name, husband name and contact together.
            // Only exactly one such row is updated. Zero matching rows, or more than one, which
            // are then left as they are, fall through to the insert below. The update leaves
            // anc_reg_no untouched, so a registration number the row already has is kept.
            String sameWhere = "patient_name = ? AND husband_name = ? AND contact = ?";
            String[] same = new String[]{patient_name, husband_name, contact};
            long matches = DatabaseUtils.queryNumEntries(db, TABLE_PATIENT_DETAILS, sameWhere, same);
            int rows = matches == 1 ? db.update(TABLE_PATIENT_DETAILS, Values, sameWhere, same) : 0;
            // check if patient already exists or add new patient at end
            // Check if update succeeded

            if (rows == 1) {
                // update does not return the row key, so MR_NO is read back with the same three
                // values. Exactly one row matched before the update and the update writes those
                // same three values, so this query finds that one row.
                String userSelection = String.format("SELECT %s FROM %s WHERE patient_name = ? AND husband_name = ? AND contact = ?", "MR_NO", TABLE_PATIENT_DETAILS);

                Cursor cursor = db.rawQuery(userSelection, new String[]{String.valueOf(patient_name), String.valueOf(husband_name), String.valueOf(contact)});
                try {
                    if (cursor.moveToFirst()) {
                        id = cursor.getInt(0);
                        // The success mark follows a successful read of MR_NO; if the cursor were
                        // empty, id would stay -1 and endTransaction would undo the update.
                        db.setTransactionSuccessful();
                    }
                } finally {
                    // Closing in finally releases the cursor even when getInt throws.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // No existing row updated, insert Patient Details
                id = db.insertOrThrow(TABLE_PATIENT_DETAILS, null, Values);
                // insertOrThrow returns the new row's MR_NO. With AUTOINCREMENT the first patient
                // in a new table gets 1 and the next 2, and numbers of deleted rows are not handed
                // out again, so a returned MR_NO is not reused within this file.
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
        } finally {
            // endTransaction commits only when setTransactionSuccessful was called inside the
            // transaction; otherwise the update or insert is rolled back and the table is as it
            // was before the call.
            db.endTransaction();
        }

        // Example: with an empty table the first call inserts and returns 1. A second call with
        // the same name, husband name and contact counts one match, updates that row and returns 1
        // again. If two rows share those three values, the count is 2, neither is touched and a
        // third row is inserted, returning 3.
        return id;
    }

    /**
     * Writes the pregnancy fields and current complications onto an existing patient by MR_NO.
     * transfer_status is not touched, so the row keeps the value insert_activity2 set. An MR_NO
     * with no row updates nothing, and nothing reports it, since the row count is dropped.
     */
    public void insert_activity3(long mr_no, String lmp, String edd, String gravida, String para, String abortion, String blood_group, String height, String muac, String hypertension, String GD, String anaemia, String preeclampsia, String other) {


        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();

        // Each put sets that column in the update, so passing null writes NULL over the stored
        // value rather than keeping it.
        Values.put("lmp", lmp);
        Values.put("edd", edd);
        Values.put("gravida", gravida);
        Values.put("para", para);
        Values.put("abortion", abortion);
        Values.put("blood_group", blood_group);
        Values.put("height", height);
        // The muac argument is stored in muac_first; visits keep their own reading in the muac
        // column of antenatal_visit_records.
        Values.put("muac_first", muac);
        Values.put("complication_hypertension", hypertension);
        Values.put("complication_GD", GD);
        Values.put("complication_anaemia", anaemia);
        Values.put("complication_preeclampsia", preeclampsia);
        Values.put("complication_other", other);
        try {

            // MR_NO is bound as text; the column has integer affinity, so SQLite turns "42" into
            // 42 before comparing and the match works. Exceptions are caught and dropped, so the
            // caller cannot tell a failed update from a successful one.
            db.update(TABLE_PATIENT_DETAILS, Values, "MR_NO = ? ", new String[]{String.valueOf(mr_no)});

        } catch (Exception ex) {
        }
    }

    /**
     * Overwrites the visit fields and sets transfer_status to 3. The WHERE clause is MR_NO, not
     * visit_id, so every visit row of the patient receives these values; for a patient with one
     * visit that is just that row. MR_NO, anc_reg_no, emp_id and facility_code keep their stored
     * values.
     */
    public long update_ANC(long mr_no, String date, String time, String wop, String top, String weight, String temp, String pulse, String bp, String hb, String g_age
            , String pof, String lof, String fh, String fca, String placenta, String af, String fl, String bd,
                           String fhr, String bsr, String uds, String muac, String HBSAg, String anti_hcv, String refer, String lhvcomments) {
        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        Values.put("date", date);
        Values.put("time", time);
        Values.put("wop", wop);
        Values.put("top", top);
        Values.put("wt", weight);
        Values.put("temp", temp);
        Values.put("pulse", pulse);
        Values.put("bp", bp);
        Values.put("hb", hb);
        Values.put("g_age", g_age);
        Values.put("pof", pof);
        Values.put("lof", lof);
        Values.put("fh", fh);
        Values.put("fca", fca);
        Values.put("placenta", placenta);
        Values.put("af", af);
        Values.put("fl", fl);
        Values.put("bd", bd);
        Values.put("fhr", fhr);
        Values.put("bsr", bsr);
        Values.put("uds", uds);
        Values.put("muac", muac);
        Values.put("HBSAg", HBSAg);
        Values.put("anti_hcv", anti_hcv);
        Values.put("refer", refer);
        Values.put("lhvcomments", lhvcomments);
        // Going back to 3 means a visit already at 2 needs insert_activity6 again before
        // getunsyncedAntenatalVisits returns it.
        Values.put("transfer_status", 3);
        try {
            // Returns how many rows changed, widened from int to long; an unknown MR_NO gives 0,
            // and a caught failure also gives 0.
            return db.update(TABLE_ANTENATAL_VISIT_RECORD, Values, "MR_NO = ? ", new String[]{String.valueOf(mr_no)});

        } catch (Exception ex) {
            return 0;
        }
    }


    /**
     * Adds one visit row with every field from the caller, including anc_reg_no and
     * transfer_status, which the other local writers fix themselves. With foreign keys on, an
     * MR_NO that names no patient makes insertOrThrow throw; the catch drops that, so the visit is
     * not stored and the caller is not told.
     */
    public void insert_ANC(long mr_no, long anc_reg_no, long lhv_emp_id, long register_facility, String date, String time, String wop, String top, String weight, String temp, String pulse, String bp, String hb,
                           String g_age, String pof, String lof, String fh, String fca, String placenta, String af, String fl, String bd,
                           String fhr, String bsr, String uds, String muac, String HBSAg, String anti_hcv, String refer, String lhvcomments, long transfer_status) {
        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        Values.put("MR_NO", mr_no);
        Values.put("anc_reg_no", anc_reg_no);
        // Parameter names differ from columns here: lhv_emp_id goes into emp_id, register_facility
        // into facility_code, and weight below into wt.
        Values.put("emp_id", lhv_emp_id);
        Values.put("facility_code", register_facility);
        Values.put("date", date);
        Values.put("time", time);
        Values.put("wop", wop);
        Values.put("top", top);
        Values.put("wt", weight);
        Values.put("temp", temp);
        Values.put("pulse", pulse);
        Values.put("bp", bp);
        Values.put("hb", hb);
        Values.put("g_age", g_age);
        Values.put("pof", pof);
        Values.put("lof", lof);
        Values.put("fh", fh);
        Values.put("fca", fca);
        Values.put("placenta", placenta);
        Values.put("af", af);
        Values.put("fl", fl);
        Values.put("bd", bd);
        Values.put("fhr", fhr);
        Values.put("bsr", bsr);
        Values.put("uds", uds);
        Values.put("muac", muac);
        Values.put("HBSAg", HBSAg);
        Values.put("anti_hcv", anti_hcv);
        Values.put("refer", refer);
        Values.put("lhvcomments", lhvcomments);
        Values.put("transfer_status", transfer_status);
        try {
            db.insertOrThrow(TABLE_ANTENATAL_VISIT_RECORD, null, Values);

        } catch (Exception ex) {
        }
    }


    /**
     * Adds one past pregnancy with status 3. anc_reg_no is not set and stays null until
     * updateANCPP copies a number in; until then getunsyncedPastPregnancies does not return the
     * row, even after insert_activity6 moves it to 2.
     */
    public void insert_activity5(long mr_no, long facility_code, String year_of_preg, String outcome_of_preg, String mode_of_delivery, String complicationsPregnancy, String complicationsNatal, String complicationsPostNatal) {


        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        Values.put("MR_NO", mr_no);
        Values.put("facility_code", facility_code);
        Values.put("year_of_preg", year_of_preg);
        Values.put("outcome_of_preg", outcome_of_preg);
        Values.put("mode_of_delivery", mode_of_delivery);
        Values.put("complicationsPregnancy", complicationsPregnancy);
        Values.put("complicationsNatal", complicationsNatal);
        Values.put("complicationsPostNatal", complicationsPostNatal);
        Values.put("transfer_status", 3);
        try {
            db.insertOrThrow(TABLE_PAST_PREGNANCIES, null, Values);

        } catch (Exception ex) {
        }
    }

    /**
     * Stores the past medical history on the patient and moves the patient and all her past
     * pregnancies and visits to status 2, the value the getunsynced queries select. No transaction
     * wraps the three updates, so each one commits on its own.
     */
    public void insert_activity6(long mr_no, String diabetes, String heart, String drug, String tb, String hypertension, String asthma, String epilepsy, String anyOther) {


        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        // The child tables get values holding only transfer_status, so their other columns stay
        // unchanged.
        ContentValues ValuesPregnancies = new ContentValues();
        ContentValues ValuesVisits = new ContentValues();

        Values.put("past_diabetesmellitus", diabetes);
        Values.put("past_heartDisease", heart);
        Values.put("past_drugAllergy", drug);
        Values.put("past_TB", tb);
        Values.put("past_hypertension", hypertension);
        Values.put("past_asthma", asthma);
        Values.put("past_epilepsy", epilepsy);
        Values.put("past_anyOther", anyOther);
        Values.put("transfer_status", 2);
        ValuesPregnancies.put("transfer_status", 2);
        ValuesVisits.put("transfer_status", 2);
        try {

            db.update(TABLE_PATIENT_DETAILS, Values, "MR_NO = ? ", new String[]{String.valueOf(mr_no)});
            // The past-pregnancy update has its own catch, so a failure there still lets the visit
            // update run. A failure in the patient update jumps to the outer catch and skips both
            // child updates.
            try {
                db.update(TABLE_PAST_PREGNANCIES, ValuesPregnancies, "MR_NO = ? ", new String[]{String.valueOf(mr_no)});
            } catch (Exception ex) {
            }
            db.update(TABLE_ANTENATAL_VISIT_RECORD, ValuesVisits, "MR_NO = ? ", new String[]{String.valueOf(mr_no)});

        } catch (Exception ex) {
        }
    }


    /**
     * Returns a list of at most one visit. The subquery takes MAX(visit_id) over this patient's
     * visits and the outer query reads that row; with no visits MAX yields NULL, IN matches
     * nothing and the list is empty. Example: visits 4, 7 and 9 for the patient give a list
     * holding visit 9.
     */
    public List<AntenatalVisitRecordData> getLastVisitRecord(long mr_no) {
        List<AntenatalVisitRecordData> visits = new ArrayList<>();

        // mr_no is a long, so the text joined into the SQL is only its digits and an optional
        // minus sign.
        String VISITSELECT = String.format("SELECT * FROM %s WHERE " +
                "visit_id" + " IN (SELECT MAX(visit_id) FROM " + TABLE_ANTENATAL_VISIT_RECORD + " WHERE MR_NO = " + String.valueOf(mr_no)+")", TABLE_ANTENATAL_VISIT_RECORD);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(VISITSELECT,null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    AntenatalVisitRecordData newVisit = new AntenatalVisitRecordData();
                    // Columns are looked up by name, so the mapping does not depend on column
                    // order in SELECT *. emp_id and facility_code are not copied in this mapping.
                    newVisit.visit_id = cursor.getInt(cursor.getColumnIndex("visit_id"));
                    newVisit.anc_reg_no = cursor.getInt(cursor.getColumnIndex("anc_reg_no"));
                    newVisit.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newVisit.date = cursor.getString(cursor.getColumnIndex("date"));
                    newVisit.time = cursor.getString(cursor.getColumnIndex("time"));
                    newVisit.wop = cursor.getString(cursor.getColumnIndex("wop"));
                    newVisit.top = cursor.getString(cursor.getColumnIndex("top"));
                    newVisit.wt = cursor.getString(cursor.getColumnIndex("wt"));
                    newVisit.temp = cursor.getString(cursor.getColumnIndex("temp"));
                    newVisit.pulse = cursor.getString(cursor.getColumnIndex("pulse"));
                    newVisit.bp = cursor.getString(cursor.getColumnIndex("bp"));
                    newVisit.hb = cursor.getString(cursor.getColumnIndex("hb"));
                    newVisit.bd = cursor.getString(cursor.getColumnIndex("bd"));
                    newVisit.g_age = cursor.getString(cursor.getColumnIndex("g_age"));
                    newVisit.pof = cursor.getString(cursor.getColumnIndex("pof"));
                    newVisit.lof = cursor.getString(cursor.getColumnIndex("lof"));
                    newVisit.fh = cursor.getString(cursor.getColumnIndex("fh"));
                    newVisit.fca = cursor.getString(cursor.getColumnIndex("fca"));
                    newVisit.placenta = cursor.getString(cursor.getColumnIndex("placenta"));
                    newVisit.af = cursor.getString(cursor.getColumnIndex("af"));
                    newVisit.fl = cursor.getString(cursor.getColumnIndex("fl"));
                    newVisit.fhr = cursor.getString(cursor.getColumnIndex("fhr"));
                    newVisit.bsr = cursor.getString(cursor.getColumnIndex("bsr"));
                    newVisit.uds = cursor.getString(cursor.getColumnIndex("uds"));
                    newVisit.muac = cursor.getString(cursor.getColumnIndex("muac"));
                    newVisit.HBSAg = cursor.getString(cursor.getColumnIndex("HBSAg"));
                    newVisit.anti_hcv = cursor.getString(cursor.getColumnIndex("anti_hcv"));
                    newVisit.refer = cursor.getString(cursor.getColumnIndex("refer"));
                    newVisit.lhvcomments = cursor.getString(cursor.getColumnIndex("lhvcomments"));
                    newVisit.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    visits.add(newVisit);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return visits;
    }


    /**
     * Returns every past pregnancy of the patient; an unknown MR_NO gives an empty list. There is
     * no ORDER BY, so rows come in whatever order SQLite returns them.
     */
    public List<PastPregnanciesData> retrievePastByMR(long MR_NO) {
        List<PastPregnanciesData> pregnancies = new ArrayList<>();

        // SELECT * FROM past_pregnancies WHERE MR_NO = <MR_NO>
        String pastSelect = String.format("SELECT * FROM %s WHERE " +
                "MR_NO" + " = " + String.valueOf(MR_NO), TABLE_PAST_PREGNANCIES);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(pastSelect, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    PastPregnanciesData newPregnancy = new PastPregnanciesData();
                    newPregnancy.preg_id = cursor.getInt(cursor.getColumnIndex("preg_id"));
                    newPregnancy.anc_reg_no = cursor.getInt(cursor.getColumnIndex("anc_reg_no"));
                    newPregnancy.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newPregnancy.year_of_preg = cursor.getString(cursor.getColumnIndex("year_of_preg"));
                    newPregnancy.outcome_of_preg = cursor.getString(cursor.getColumnIndex("outcome_of_preg"));
                    newPregnancy.mode_of_delivery = cursor.getString(cursor.getColumnIndex("mode_of_delivery"));
                    newPregnancy.complicationsPregnancy = cursor.getString(cursor.getColumnIndex("complicationsPregnancy"));
                    newPregnancy.complicationsNatal = cursor.getString(cursor.getColumnIndex("complicationsNatal"));
                    newPregnancy.complicationsPostNatal = cursor.getString(cursor.getColumnIndex("complicationsPostNatal"));
                    newPregnancy.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    pregnancies.add(newPregnancy);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pregnancies;
    }


    // get patient details matching the given contact
    public List<PatientDetailData> verifyPatientwithContact(String csearch) {
        List<PatientDetailData> patients = new ArrayList<>();

        // A row at status 3, or with a null status, fails the != 3 test and is left out, so a
        // patient written by insert_activity2 does not appear until insert_activity6 or an import
        // gives her another status.
        String CONTACTSELECT = String.format("SELECT * FROM %s WHERE " +
                "(transfer_status != 3) AND ( (contact LIKE ?) OR (contact LIKE ? ) OR (contact LIKE ?))", TABLE_PATIENT_DETAILS);

        SQLiteDatabase db = getReadableDatabase();
        // The first pattern wraps the search in %, so it matches the text anywhere in contact:
        // searching 345 finds a contact 1234567.
        Cursor cursor = db.rawQuery(CONTACTSELECT, new String[]{"%" + csearch + "%", csearch + "%s", "%s" + csearch});


        try {
            if (cursor.moveToFirst()) {
                do {
                    PatientDetailData newPatient = new PatientDetailData();
                    newPatient.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newPatient.emp_id = cursor.getInt(cursor.getColumnIndex("emp_id"));
                    newPatient.patient_name = cursor.getString(cursor.getColumnIndex("patient_name"));
                    newPatient.husband_name = cursor.getString(cursor.getColumnIndex("husband_name"));
                    newPatient.address = cursor.getString(cursor.getColumnIndex("address"));
                    newPatient.cnic = cursor.getString(cursor.getColumnIndex("cnic"));
                    newPatient.contact = cursor.getString(cursor.getColumnIndex("contact"));
                    // getString on the INTEGER anc_reg_no column returns its text form, so 1024
                    // arrives as "1024".
                    newPatient.anc_reg_no = cursor.getString(cursor.getColumnIndex("anc_reg_no"));
                    newPatient.lmp = cursor.getString(cursor.getColumnIndex("lmp"));
                    newPatient.edd = cursor.getString(cursor.getColumnIndex("edd"));
                    newPatient.gravida = cursor.getString(cursor.getColumnIndex("gravida"));
                    newPatient.para = cursor.getString(cursor.getColumnIndex("para"));
                    newPatient.abortion = cursor.getString(cursor.getColumnIndex("abortion"));
                    newPatient.blood_group = cursor.getString(cursor.getColumnIndex("blood_group"));
                    newPatient.height = cursor.getString(cursor.getColumnIndex("height"));
                    newPatient.muac_first = cursor.getString(cursor.getColumnIndex("muac_first"));

                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));
                    newPatient.complication_hypertension = cursor.getString(cursor.getColumnIndex("complication_hypertension"));
                    newPatient.complication_GD = cursor.getString(cursor.getColumnIndex("complication_GD"));
                    newPatient.complication_anaemia = cursor.getString(cursor.getColumnIndex("complication_anaemia"));
                    newPatient.complication_preeclampsia = cursor.getString(cursor.getColumnIndex("complication_preeclampsia"));
                    newPatient.complication_other = cursor.getString(cursor.getColumnIndex("complication_other"));

                    newPatient.past_diabetesmellitus = cursor.getString(cursor.getColumnIndex("past_diabetesmellitus"));
                    newPatient.past_heartDisease = cursor.getString(cursor.getColumnIndex("past_heartDisease"));
                    newPatient.past_drugAllergy = cursor.getString(cursor.getColumnIndex("past_drugAllergy"));
                    newPatient.past_TB = cursor.getString(cursor.getColumnIndex("past_TB"));
                    newPatient.past_hypertension = cursor.getString(cursor.getColumnIndex("past_hypertension"));
                    newPatient.past_asthma = cursor.getString(cursor.getColumnIndex("past_asthma"));
                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));
                    newPatient.past_anyOther = cursor.getString(cursor.getColumnIndex("past_anyOther"));
                    newPatient.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    patients.add(newPatient);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return patients;
    }

    /**
     * The same search as verifyPatientwithContact, applied to patient_name with the same status
     * filter. SQLite's LIKE ignores case for ASCII letters, so abc matches ABC, while letters
     * outside ASCII must match case exactly.
     */
    public List<PatientDetailData> verifyPatientwithNAME(String csearch) {
        List<PatientDetailData> patients = new ArrayList<>();

        String CNICSELECT = String.format("SELECT * FROM %s WHERE " +
                "(transfer_status != 3) AND ((patient_name LIKE ?) OR (patient_name LIKE ?) OR (patient_name LIKE ?))", TABLE_PATIENT_DETAILS);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(CNICSELECT, new String[]{"%" + csearch + "%", csearch + "%s", "%s" + csearch});


        try {
            if (cursor.moveToFirst()) {
                do {
                    PatientDetailData newPatient = new PatientDetailData();
                    newPatient.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newPatient.emp_id = cursor.getInt(cursor.getColumnIndex("emp_id"));
                    newPatient.patient_name = cursor.getString(cursor.getColumnIndex("patient_name"));
                    newPatient.husband_name = cursor.getString(cursor.getColumnIndex("husband_name"));
                    newPatient.address = cursor.getString(cursor.getColumnIndex("address"));
                    newPatient.cnic = cursor.getString(cursor.getColumnIndex("cnic"));
                    newPatient.contact = cursor.getString(cursor.getColumnIndex("contact"));
                    newPatient.anc_reg_no = cursor.getString(cursor.getColumnIndex("anc_reg_no"));
                    newPatient.lmp = cursor.getString(cursor.getColumnIndex("lmp"));
                    newPatient.edd = cursor.getString(cursor.getColumnIndex("edd"));
                    newPatient.gravida = cursor.getString(cursor.getColumnIndex("gravida"));
                    newPatient.para = cursor.getString(cursor.getColumnIndex("para"));
                    newPatient.abortion = cursor.getString(cursor.getColumnIndex("abortion"));
                    newPatient.blood_group = cursor.getString(cursor.getColumnIndex("blood_group"));
                    newPatient.height = cursor.getString(cursor.getColumnIndex("height"));
                    newPatient.muac_first = cursor.getString(cursor.getColumnIndex("muac_first"));

                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));
                    newPatient.complication_hypertension = cursor.getString(cursor.getColumnIndex("complication_hypertension"));
                    newPatient.complication_GD = cursor.getString(cursor.getColumnIndex("complication_GD"));
                    newPatient.complication_anaemia = cursor.getString(cursor.getColumnIndex("complication_anaemia"));
                    newPatient.complication_preeclampsia = cursor.getString(cursor.getColumnIndex("complication_preeclampsia"));
                    newPatient.complication_other = cursor.getString(cursor.getColumnIndex("complication_other"));

                    newPatient.past_diabetesmellitus = cursor.getString(cursor.getColumnIndex("past_diabetesmellitus"));
                    newPatient.past_heartDisease = cursor.getString(cursor.getColumnIndex("past_heartDisease"));
                    newPatient.past_drugAllergy = cursor.getString(cursor.getColumnIndex("past_drugAllergy"));
                    newPatient.past_TB = cursor.getString(cursor.getColumnIndex("past_TB"));
                    newPatient.past_hypertension = cursor.getString(cursor.getColumnIndex("past_hypertension"));
                    newPatient.past_asthma = cursor.getString(cursor.getColumnIndex("past_asthma"));
                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));
                    newPatient.past_anyOther = cursor.getString(cursor.getColumnIndex("past_anyOther"));
                    newPatient.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    patients.add(newPatient);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return patients;
    }


    /**
     * Returns the anc_reg_no stored on the patient, read through getInt, or 0 when no patient has
     * this MR_NO or the read fails.
     */
    public long checkForAnc(long MR_NO) {
        String CHECKANCSELECT = String.format("SELECT anc_reg_no FROM %s WHERE MR_NO = ?", TABLE_PATIENT_DETAILS);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(CHECKANCSELECT, new String[]{String.valueOf(MR_NO)});

        try {
            if (cursor.moveToFirst()) {
                // Returning inside try still runs finally, so the cursor is closed before the
                // value reaches the caller.
                return cursor.getInt(cursor.getColumnIndex("anc_reg_no"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // 0 stands both for a missing patient and for a stored anc_reg_no of 0, so a caller cannot
        // tell them apart from the result.
        return 0;
    }

    /**
     * Descending order with LIMIT 1 picks the highest visit_id, which is the last visit stored for
     * this patient. Returns "" when the patient has no visits.
     */
    public String lastANCVisit(long MR_NO) {

        // SELECT date FROM antenatal_visit_records WHERE MR_NO = ? ORDER BY visit_id DESC LIMIT 1
        String LASTVISITSELECT = String.format("SELECT date FROM %s WHERE MR_NO = ? ORDER BY visit_id DESC" +" LIMIT 1", TABLE_ANTENATAL_VISIT_RECORD);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(LASTVISITSELECT, new String[]{String.valueOf(MR_NO)});

        try {

            if (cursor.moveToFirst()) {

                return cursor.getString(cursor.getColumnIndex("date"));

            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Returns the height text stored by insert_activity3 or insert_patients, or "" when no patient
     * has this MR_NO or the read fails.
     */
    public String getHeight(long MR_NO) {
        String HEIGHTSELECT = String.format("SELECT height FROM %s WHERE MR_NO = ?", TABLE_PATIENT_DETAILS);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(HEIGHTSELECT, new String[]{String.valueOf(MR_NO)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("height"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return "";
    }

    // this method is used to filter out details of one patient, based on the MR number selected

    public List<PatientDetailData> getOnePatientDetails(long mNo) {

        List<PatientDetailData> patients = new ArrayList<>();

        // This query also reads age and disability, which the search methods do not fill in.
        String PATIENTSELECT = String.format("SELECT * FROM " + TABLE_PATIENT_DETAILS + " WHERE " +
                "MR_NO" + " = " + String.valueOf(mNo));

        SQLiteDatabase db = getReadableDatabase();
        // MR_NO is the primary key, so the returned list holds at most one patient.
        Cursor cursor = db.rawQuery(PATIENTSELECT, null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    PatientDetailData newPatient = new PatientDetailData();
                    newPatient.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newPatient.emp_id = cursor.getInt(cursor.getColumnIndex("emp_id"));
                    newPatient.patient_name = cursor.getString(cursor.getColumnIndex("patient_name"));
                    newPatient.husband_name = cursor.getString(cursor.getColumnIndex("husband_name"));
                    newPatient.address = cursor.getString(cursor.getColumnIndex("address"));
                    newPatient.cnic = cursor.getString(cursor.getColumnIndex("cnic"));
                    newPatient.contact = cursor.getString(cursor.getColumnIndex("contact"));
                    newPatient.anc_reg_no = cursor.getString(cursor.getColumnIndex("anc_reg_no"));
                    newPatient.age = cursor.getString(cursor.getColumnIndex("age"));
                    newPatient.disability = cursor.getString(cursor.getColumnIndex("disability"));

                    newPatient.lmp = cursor.getString(cursor.getColumnIndex("lmp"));
                    newPatient.edd = cursor.getString(cursor.getColumnIndex("edd"));
                    newPatient.gravida = cursor.getString(cursor.getColumnIndex("gravida"));
                    newPatient.para = cursor.getString(cursor.getColumnIndex("para"));
                    newPatient.abortion = cursor.getString(cursor.getColumnIndex("abortion"));
                    newPatient.blood_group = cursor.getString(cursor.getColumnIndex("blood_group"));
                    newPatient.height = cursor.getString(cursor.getColumnIndex("height"));
                    newPatient.muac_first = cursor.getString(cursor.getColumnIndex("muac_first"));
                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));

                    newPatient.complication_hypertension = cursor.getString(cursor.getColumnIndex("complication_hypertension"));
                    newPatient.complication_GD = cursor.getString(cursor.getColumnIndex("complication_GD"));
                    newPatient.complication_anaemia = cursor.getString(cursor.getColumnIndex("complication_anaemia"));
                    newPatient.complication_preeclampsia = cursor.getString(cursor.getColumnIndex("complication_preeclampsia"));
                    newPatient.complication_other = cursor.getString(cursor.getColumnIndex("complication_other"));

                    newPatient.past_diabetesmellitus = cursor.getString(cursor.getColumnIndex("past_diabetesmellitus"));
                    newPatient.past_heartDisease = cursor.getString(cursor.getColumnIndex("past_heartDisease"));
                    newPatient.past_drugAllergy = cursor.getString(cursor.getColumnIndex("past_drugAllergy"));
                    newPatient.past_TB = cursor.getString(cursor.getColumnIndex("past_TB"));
                    newPatient.past_hypertension = cursor.getString(cursor.getColumnIndex("past_hypertension"));
                    newPatient.past_asthma = cursor.getString(cursor.getColumnIndex("past_asthma"));
                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));
                    newPatient.past_anyOther = cursor.getString(cursor.getColumnIndex("past_anyOther"));
                    newPatient.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    patients.add(newPatient);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return patients;
    }


    /**
     * Returns every visit of the patient, where getLastVisitRecord returns only the one with the
     * highest visit_id. The query has no ORDER BY, so rows come in no set order.
     */
    public List<AntenatalVisitRecordData> getOneAntenatalRecord(long mr_no) {
        List<AntenatalVisitRecordData> visits = new ArrayList<>();

        String VISITSELECT = String.format("SELECT * FROM %s WHERE " +
                "MR_NO" + " = " + String.valueOf(mr_no), TABLE_ANTENATAL_VISIT_RECORD);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(VISITSELECT, null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    AntenatalVisitRecordData newVisit = new AntenatalVisitRecordData();
                    newVisit.visit_id = cursor.getInt(cursor.getColumnIndex("visit_id"));
                    newVisit.anc_reg_no = cursor.getInt(cursor.getColumnIndex("anc_reg_no"));
                    newVisit.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newVisit.date = cursor.getString(cursor.getColumnIndex("date"));
                    newVisit.time = cursor.getString(cursor.getColumnIndex("time"));
                    newVisit.wop = cursor.getString(cursor.getColumnIndex("wop"));
                    newVisit.top = cursor.getString(cursor.getColumnIndex("top"));
                    newVisit.wt = cursor.getString(cursor.getColumnIndex("wt"));
                    newVisit.temp = cursor.getString(cursor.getColumnIndex("temp"));
                    newVisit.pulse = cursor.getString(cursor.getColumnIndex("pulse"));
                    newVisit.bp = cursor.getString(cursor.getColumnIndex("bp"));
                    newVisit.hb = cursor.getString(cursor.getColumnIndex("hb"));
                    newVisit.bd = cursor.getString(cursor.getColumnIndex("bd"));
                    newVisit.g_age = cursor.getString(cursor.getColumnIndex("g_age"));
                    newVisit.pof = cursor.getString(cursor.getColumnIndex("pof"));
                    newVisit.lof = cursor.getString(cursor.getColumnIndex("lof"));
                    newVisit.fh = cursor.getString(cursor.getColumnIndex("fh"));
                    newVisit.fca = cursor.getString(cursor.getColumnIndex("fca"));
                    newVisit.placenta = cursor.getString(cursor.getColumnIndex("placenta"));
                    newVisit.af = cursor.getString(cursor.getColumnIndex("af"));
                    newVisit.fl = cursor.getString(cursor.getColumnIndex("fl"));
                    newVisit.fhr = cursor.getString(cursor.getColumnIndex("fhr"));
                    newVisit.bsr = cursor.getString(cursor.getColumnIndex("bsr"));
                    newVisit.uds = cursor.getString(cursor.getColumnIndex("uds"));
                    newVisit.muac = cursor.getString(cursor.getColumnIndex("muac"));
                    newVisit.HBSAg = cursor.getString(cursor.getColumnIndex("HBSAg"));
                    newVisit.anti_hcv = cursor.getString(cursor.getColumnIndex("anti_hcv"));
                    newVisit.refer = cursor.getString(cursor.getColumnIndex("refer"));
                    newVisit.lhvcomments = cursor.getString(cursor.getColumnIndex("lhvcomments"));
                    newVisit.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    visits.add(newVisit);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return visits;
    }

    // Returns the first transfer status other than 1 found in the patient's past pregnancies,
    // then in the visit records; returns 1 if there is none
    public long checkAllTransferStatus(long MR_NO) {

        String visitStatusSelect = String.format("SELECT transfer_status FROM %s WHERE " +
                "MR_NO" + " = ?", TABLE_ANTENATAL_VISIT_RECORD);

        String pregnancyStatusSelect = String.format("SELECT transfer_status FROM %s WHERE " +
                "MR_NO" + " = ?", TABLE_PAST_PREGNANCIES);

        SQLiteDatabase db = getReadableDatabase();
        // Past pregnancies are read first. The first status other than 1 returns at once, and
        // finally still closes this cursor before the method exits. The status on the
        // patient_details row itself is not read.
        Cursor cursor = db.rawQuery(pregnancyStatusSelect, new String[]{String.valueOf(MR_NO)});


        try {

            if (cursor.moveToFirst()) {
                do {
                    long status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    // Example: past pregnancies at 1 and 1 with visits at 1 then 2 make the first
                    // loop finish without returning and the second return 2; a patient with no
                    // child rows gets 1.
                    if (status != 1) return status;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        try {
            // The cursor variable is reused for the second query. The query runs inside try, so if
            // it throws, the catch takes it and the method returns 1; finally then sees the first
            // cursor already closed and does nothing.
            cursor = db.rawQuery(visitStatusSelect, new String[]{String.valueOf(MR_NO)});

            if (cursor.moveToFirst()) {
                do {
                    long status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    if (status != 1) return status;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return 1;
    }

    /**
     * Reads every visit of every patient with no filter or order, using the same field mapping as
     * getOneAntenatalRecord.
     */
    public List<AntenatalVisitRecordData> getAllAntenatalRecords() {
        List<AntenatalVisitRecordData> antenatal = new ArrayList<>();

        String ANTENATALSELECT = String.format("SELECT * FROM %s", TABLE_ANTENATAL_VISIT_RECORD);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(ANTENATALSELECT, null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    AntenatalVisitRecordData newAntenatal = new AntenatalVisitRecordData();
                    newAntenatal.visit_id = cursor.getInt(cursor.getColumnIndex("visit_id"));
                    newAntenatal.anc_reg_no = cursor.getInt(cursor.getColumnIndex("anc_reg_no"));
                    newAntenatal.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newAntenatal.date = cursor.getString(cursor.getColumnIndex("date"));
                    newAntenatal.time = cursor.getString(cursor.getColumnIndex("time"));
                    newAntenatal.wop = cursor.getString(cursor.getColumnIndex("wop"));
                    newAntenatal.top = cursor.getString(cursor.getColumnIndex("top"));
                    newAntenatal.wt = cursor.getString(cursor.getColumnIndex("wt"));
                    newAntenatal.temp = cursor.getString(cursor.getColumnIndex("temp"));
                    newAntenatal.pulse = cursor.getString(cursor.getColumnIndex("pulse"));
                    newAntenatal.bp = cursor.getString(cursor.getColumnIndex("bp"));
                    newAntenatal.hb = cursor.getString(cursor.getColumnIndex("hb"));
                    newAntenatal.bd = cursor.getString(cursor.getColumnIndex("bd"));
                    newAntenatal.g_age = cursor.getString(cursor.getColumnIndex("g_age"));
                    newAntenatal.pof = cursor.getString(cursor.getColumnIndex("pof"));
                    newAntenatal.lof = cursor.getString(cursor.getColumnIndex("lof"));
                    newAntenatal.fh = cursor.getString(cursor.getColumnIndex("fh"));
                    newAntenatal.fca = cursor.getString(cursor.getColumnIndex("fca"));
                    newAntenatal.placenta = cursor.getString(cursor.getColumnIndex("placenta"));
                    newAntenatal.af = cursor.getString(cursor.getColumnIndex("af"));
                    newAntenatal.fl = cursor.getString(cursor.getColumnIndex("fl"));
                    newAntenatal.fhr = cursor.getString(cursor.getColumnIndex("fhr"));
                    newAntenatal.bsr = cursor.getString(cursor.getColumnIndex("bsr"));
                    newAntenatal.uds = cursor.getString(cursor.getColumnIndex("uds"));
                    newAntenatal.muac = cursor.getString(cursor.getColumnIndex("muac"));
                    newAntenatal.HBSAg = cursor.getString(cursor.getColumnIndex("HBSAg"));
                    newAntenatal.anti_hcv = cursor.getString(cursor.getColumnIndex("anti_hcv"));
                    newAntenatal.refer = cursor.getString(cursor.getColumnIndex("refer"));
                    newAntenatal.lhvcomments = cursor.getString(cursor.getColumnIndex("lhvcomments"));
                    newAntenatal.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    antenatal.add(newAntenatal);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return antenatal;
    }


    /**
     * Reads every past pregnancy of every patient, mapped as in retrievePastByMR.
     */
    public List<PastPregnanciesData> getAllPregnancyRecords() {
        List<PastPregnanciesData> pregnancies = new ArrayList<>();

        String PREGSELECT = String.format("SELECT * FROM %s", TABLE_PAST_PREGNANCIES);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(PREGSELECT, null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    PastPregnanciesData newPregnancy = new PastPregnanciesData();
                    newPregnancy.preg_id = cursor.getInt(cursor.getColumnIndex("preg_id"));
                    newPregnancy.anc_reg_no = cursor.getInt(cursor.getColumnIndex("anc_reg_no"));
                    newPregnancy.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newPregnancy.year_of_preg = cursor.getString(cursor.getColumnIndex("year_of_preg"));
                    newPregnancy.outcome_of_preg = cursor.getString(cursor.getColumnIndex("outcome_of_preg"));
                    newPregnancy.mode_of_delivery = cursor.getString(cursor.getColumnIndex("mode_of_delivery"));
                    newPregnancy.complicationsPregnancy = cursor.getString(cursor.getColumnIndex("complicationsPregnancy"));
                    newPregnancy.complicationsNatal = cursor.getString(cursor.getColumnIndex("complicationsNatal"));
                    newPregnancy.complicationsPostNatal = cursor.getString(cursor.getColumnIndex("complicationsPostNatal"));
                    newPregnancy.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    pregnancies.add(newPregnancy);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return pregnancies;
    }

    public List<PatientDetailData> getAllPatientDetails() {
        List<PatientDetailData> patients = new ArrayList<>();

        // Sorting by transfer_status descending puts patients at 3 before those at 2, and those at
        // 2 before those at 1. Rows with equal status come in no set order.
        String PATIENTSELECT = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_PATIENT_DETAILS, "transfer_status");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(PATIENTSELECT, null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    PatientDetailData newPatient = new PatientDetailData();
                    newPatient.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newPatient.emp_id = cursor.getInt(cursor.getColumnIndex("emp_id"));
                    newPatient.patient_name = cursor.getString(cursor.getColumnIndex("patient_name"));
                    newPatient.husband_name = cursor.getString(cursor.getColumnIndex("husband_name"));
                    newPatient.address = cursor.getString(cursor.getColumnIndex("address"));
                    newPatient.cnic = cursor.getString(cursor.getColumnIndex("cnic"));
                    newPatient.contact = cursor.getString(cursor.getColumnIndex("contact"));
                    newPatient.anc_reg_no = cursor.getString(cursor.getColumnIndex("anc_reg_no"));
                    newPatient.lmp = cursor.getString(cursor.getColumnIndex("lmp"));
                    newPatient.edd = cursor.getString(cursor.getColumnIndex("edd"));
                    newPatient.gravida = cursor.getString(cursor.getColumnIndex("gravida"));
                    newPatient.para = cursor.getString(cursor.getColumnIndex("para"));
                    newPatient.abortion = cursor.getString(cursor.getColumnIndex("abortion"));
                    newPatient.blood_group = cursor.getString(cursor.getColumnIndex("blood_group"));
                    newPatient.height = cursor.getString(cursor.getColumnIndex("height"));
                    newPatient.muac_first = cursor.getString(cursor.getColumnIndex("muac_first"));

                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));
                    newPatient.complication_hypertension = cursor.getString(cursor.getColumnIndex("complication_hypertension"));
                    newPatient.complication_GD = cursor.getString(cursor.getColumnIndex("complication_GD"));
                    newPatient.complication_anaemia = cursor.getString(cursor.getColumnIndex("complication_anaemia"));
                    newPatient.complication_preeclampsia = cursor.getString(cursor.getColumnIndex("complication_preeclampsia"));
                    newPatient.complication_other = cursor.getString(cursor.getColumnIndex("complication_other"));

                    newPatient.past_diabetesmellitus = cursor.getString(cursor.getColumnIndex("past_diabetesmellitus"));
                    newPatient.past_heartDisease = cursor.getString(cursor.getColumnIndex("past_heartDisease"));
                    newPatient.past_drugAllergy = cursor.getString(cursor.getColumnIndex("past_drugAllergy"));
                    newPatient.past_TB = cursor.getString(cursor.getColumnIndex("past_TB"));
                    newPatient.past_hypertension = cursor.getString(cursor.getColumnIndex("past_hypertension"));
                    newPatient.past_asthma = cursor.getString(cursor.getColumnIndex("past_asthma"));
                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));
                    newPatient.past_anyOther = cursor.getString(cursor.getColumnIndex("past_anyOther"));
                    newPatient.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    patients.add(newPatient);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return patients;
    }

    /**
     * Imports patients from a JSON array with status 1, one insert per element. Each gets a new
     * MR_NO from AUTOINCREMENT, and the anc_reg_no from the JSON is stored so findMR can later map
     * imported pregnancies and visits to that MR_NO. age is not read and stays null, and a patient
     * already stored is inserted again as a new row.
     */
    public void insert_patients(JSONArray patient_json) {

        // One ContentValues serves the whole loop. Every successful parse puts the same full set
        // of keys, so each insert carries only the current element's values; a key put for only
        // some elements would carry over into later rows.
        ContentValues Values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < patient_json.length(); i++) {

            try {
                JSONObject jsonobject = patient_json.getJSONObject(i);
                // org.json's getInt and getString throw JSONException when the key is missing, and
                // getInt also when the value cannot be read as a number; either sends the element
                // to the catch below.
                Integer empid = jsonobject.getInt("lhv_emp_id");
                Integer facility_code = jsonobject.getInt("facility_code");
                String pname = jsonobject.getString("patient_name");
                String hname = jsonobject.getString("husband_name");
                String contact = jsonobject.getString("contact");
                String reg_cnic = jsonobject.getString("reg_cnic");
                String address = jsonobject.getString("address");
                Integer anc_reg_no = jsonobject.getInt("anc_reg_no");
                String disability = jsonobject.getString("disability");
                String lmp = jsonobject.getString("lmp");
                String edd = jsonobject.getString("edd");
                String gravida = jsonobject.getString("gravida");
                String para = jsonobject.getString("para");
                String abortion = jsonobject.getString("abortion");
                String blood_group = jsonobject.getString("blood_group");
                String height = jsonobject.getString("height");
                String muac = jsonobject.getString("muac_first");
                String hypertension = jsonobject.getString("complication_hypertension");
                String GD = jsonobject.getString("complication_GD");
                String anaemia = jsonobject.getString("complication_anaemia");
                String preeclampsia = jsonobject.getString("complication_preeclampsia");
                String other = jsonobject.getString("complication_other");
                String diabetes = jsonobject.getString("past_diabetesmellitus");
                String heart = jsonobject.getString("past_heartDisease");
                String drug = jsonobject.getString("past_drugAllergy");
                String tb = jsonobject.getString("past_TB");
                String past_hypertension = jsonobject.getString("past_hypertension");
                String asthma = jsonobject.getString("past_asthma");
                String epilepsy = jsonobject.getString("past_epilepsy");
                String anyOther = jsonobject.getString("past_anyOther");


                Values.put("emp_id", empid);
                Values.put("facility_code", facility_code);
                Values.put("patient_name", pname);
                Values.put("husband_name", hname);
                Values.put("address", address);
                Values.put("cnic", reg_cnic);
                Values.put("contact", contact);
                Values.put("anc_reg_no", anc_reg_no);
                Values.put("disability", disability);
                Values.put("lmp", lmp);
                Values.put("edd", edd);
                Values.put("gravida", gravida);
                Values.put("para", para);
                Values.put("abortion", abortion);
                Values.put("blood_group", blood_group);
                Values.put("height", height);
                Values.put("muac_first", muac);
                Values.put("complication_hypertension", hypertension);
                Values.put("complication_GD", GD);
                Values.put("complication_anaemia", anaemia);
                Values.put("complication_preeclampsia", preeclampsia);
                Values.put("complication_other", other);
                Values.put("past_diabetesmellitus", diabetes);
                Values.put("past_heartDisease", heart);
                Values.put("past_drugAllergy", drug);
                Values.put("past_TB", tb);
                Values.put("past_hypertension", past_hypertension);
                Values.put("past_asthma", asthma);
                Values.put("past_epilepsy", epilepsy);
                Values.put("past_anyOther", anyOther);
                // Imported rows get status 1, which the search methods include,
                // checkAllTransferStatus passes over, and deleteIncompleteEntries removes.
                Values.put("transfer_status", 1);


            } catch (JSONException e) {
                // An element that lacks a key is skipped, so Values, still holding the element
                // before it, is not inserted again.
                continue;
            }

            try {
                // A failed insert is caught so the rest of the array still loads. There is no
                // transaction, so each element already inserted stays even if a later one fails.
                db.insertOrThrow(TABLE_PATIENT_DETAILS, null, Values);

            } catch (Exception ex) {
            }

        }

    }

    /**
     * Maps an anc_reg_no to the local MR_NO of a matching patient, or -1 when none matches or the
     * read fails. If several patients share the number, whichever row SQLite returns first is
     * used.
     */
    public Integer findMR(long value) {
        String CNICSELECT = String.format("SELECT MR_NO FROM %s WHERE anc_reg_no = ?", TABLE_PATIENT_DETAILS);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(CNICSELECT, new String[]{String.valueOf(value)});

        try {

            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("MR_NO"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Imports past pregnancies with status 1, linking each to a local patient through findMR on
     * its anc_reg_no, so the matching patients must already be in patient_details.
     */
    public void insert_pps(JSONArray ppslist_json) {
        ContentValues Values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < ppslist_json.length(); i++) {

            try {
                JSONObject jsonobject = ppslist_json.getJSONObject(i);
                Integer anc_reg_no = jsonobject.getInt("anc_reg_no");
                // When findMR finds no patient it returns -1, which names no patient; with foreign
                // keys on, insertOrThrow then throws and the catch skips the element. Example:
                // anc_reg_no 500 with no patient holding 500 stores nothing.
                Integer MR_NO = findMR(anc_reg_no);
                Integer facility_code = jsonobject.getInt("facility_code");
                String year_of_preg = jsonobject.getString("year_of_preg");
                String outcome_of_preg = jsonobject.getString("outcome_of_preg");
                String mode_of_delivery = jsonobject.getString("mode_of_delivery");
                String complicationsPregnancy = jsonobject.getString("complicationsPregnancy");
                String complicationsNatal = jsonobject.getString("complicationsNatal");
                String complicationsPostNatal = jsonobject.getString("complicationsPostNatal");

                Values.put("anc_reg_no", anc_reg_no);
                Values.put("MR_NO", MR_NO);
                Values.put("facility_code", facility_code);
                Values.put("year_of_preg", year_of_preg);
                Values.put("outcome_of_preg", outcome_of_preg);
                Values.put("mode_of_delivery", mode_of_delivery);
                Values.put("complicationsPregnancy", complicationsPregnancy);
                Values.put("complicationsNatal", complicationsNatal);
                Values.put("complicationsPostNatal", complicationsPostNatal);
                // Values is reused as in insert_patients, and the full key set is put again for
                // each element.
                Values.put("transfer_status", 1);


            } catch (JSONException e) {
                // Skipped, as a patient that lacks a key is.
                continue;
            }

            try {
                // Insert failures, foreign key failures among them, are caught so the loop goes on
                // with the next element.
                db.insertOrThrow(TABLE_PAST_PREGNANCIES, null, Values);

            } catch (Exception ex) {
            }

        }

    }

    /**
     * Imports visit records with status 1, linked to patients by anc_reg_no through findMR in the
     * same way as insert_pps. refer is never put into Values here, so imported visits keep refer
     * null.
     */
    public void insert_ars(JSONArray antenatal_visit_records_json) {

        ContentValues Values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < antenatal_visit_records_json.length(); i++) {

            try {
                JSONObject jsonobject = antenatal_visit_records_json.getJSONObject(i);

                Integer anc_reg_no = jsonobject.getInt("anc_reg_no");
                Integer MR_NO = findMR(anc_reg_no);

                Integer emp_id = jsonobject.getInt("lhv_emp_id");
                Integer facility_code = jsonobject.getInt("facility_code");

                String date = jsonobject.getString("date");
                String time = jsonobject.getString("time");
                String wop = jsonobject.getString("wop");
                String top = jsonobject.getString("top");
                String wt = jsonobject.getString("wt");
                String temp = jsonobject.getString("temp");
                String pulse = jsonobject.getString("pulse");
                String bp = jsonobject.getString("bp");
                String hb = jsonobject.getString("hb");
                String bd = jsonobject.getString("bd");
                String g_age = jsonobject.getString("g_age");
                String pof = jsonobject.getString("pof");
                String lof = jsonobject.getString("lof");
                String fh = jsonobject.getString("fh");
                String fca = jsonobject.getString("fca");
                String placenta = jsonobject.getString("placenta");
                String af = jsonobject.getString("af");
                String fl = jsonobject.getString("fl");
                String fhr = jsonobject.getString("fhr");
                String bsr = jsonobject.getString("bsr");
                String uds = jsonobject.getString("uds");
                String muac = jsonobject.getString("muac");
                String HBSAg = jsonobject.getString("HBSAg");
                String anti_hcv = jsonobject.getString("anti_hcv");
                String lhvcomments = jsonobject.getString("lhvcomments");

                Values.put("anc_reg_no", anc_reg_no);
                Values.put("MR_NO", MR_NO);
                Values.put("emp_id", emp_id);
                Values.put("facility_code", facility_code);
                Values.put("date", date);
                Values.put("time", time);
                Values.put("wop", wop);
                Values.put("top", top);
                Values.put("wt", wt);
                Values.put("temp", temp);
                Values.put("pulse", pulse);
                Values.put("bp", bp);
                Values.put("hb", hb);
                Values.put("bd", bd);
                Values.put("g_age", g_age);
                Values.put("pof", pof);
                Values.put("lof", lof);
                Values.put("fh", fh);
                Values.put("fca", fca);
                Values.put("placenta", placenta);
                Values.put("af", af);
                Values.put("fl", fl);
                Values.put("fhr", fhr);
                Values.put("bsr", bsr);
                Values.put("uds", uds);
                Values.put("muac", muac);
                Values.put("HBSAg", HBSAg);
                Values.put("anti_hcv", anti_hcv);
                Values.put("lhvcomments", lhvcomments);
                Values.put("transfer_status", 1);


            } catch (JSONException e) {
                // Skipped, as a patient that lacks a key is.
                continue;
            }

            try {
                db.insertOrThrow(TABLE_ANTENATAL_VISIT_RECORD, null, Values);

            } catch (Exception ex) {
            }

        }

    }


    /**
     * Returns patients at status 2, the value insert_activity6 sets. Unlike the search lists, this
     * mapping also reads facility_code, age and disability.
     */
    public List<PatientDetailData> getunsyncedPatientDetails() {
        List<PatientDetailData> patients = new ArrayList<>();

        String PATIENTSELECT = String.format("SELECT * FROM " + TABLE_PATIENT_DETAILS + " WHERE " +
                "transfer_status" + "=2");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(PATIENTSELECT, null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    PatientDetailData newPatient = new PatientDetailData();
                    newPatient.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newPatient.emp_id = cursor.getInt(cursor.getColumnIndex("emp_id"));
                    newPatient.facility_code = cursor.getInt(cursor.getColumnIndex("facility_code"));
                    newPatient.patient_name = cursor.getString(cursor.getColumnIndex("patient_name"));
                    newPatient.husband_name = cursor.getString(cursor.getColumnIndex("husband_name"));
                    newPatient.address = cursor.getString(cursor.getColumnIndex("address"));
                    newPatient.cnic = cursor.getString(cursor.getColumnIndex("cnic"));
                    newPatient.contact = cursor.getString(cursor.getColumnIndex("contact"));
                    newPatient.anc_reg_no = cursor.getString(cursor.getColumnIndex("anc_reg_no"));
                    newPatient.age = cursor.getString(cursor.getColumnIndex("age"));
                    newPatient.disability = cursor.getString(cursor.getColumnIndex("disability"));

                    newPatient.lmp = cursor.getString(cursor.getColumnIndex("lmp"));
                    newPatient.edd = cursor.getString(cursor.getColumnIndex("edd"));
                    newPatient.gravida = cursor.getString(cursor.getColumnIndex("gravida"));
                    newPatient.para = cursor.getString(cursor.getColumnIndex("para"));
                    newPatient.abortion = cursor.getString(cursor.getColumnIndex("abortion"));
                    newPatient.blood_group = cursor.getString(cursor.getColumnIndex("blood_group"));
                    newPatient.height = cursor.getString(cursor.getColumnIndex("height"));
                    newPatient.muac_first = cursor.getString(cursor.getColumnIndex("muac_first"));
                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));

                    newPatient.complication_hypertension = cursor.getString(cursor.getColumnIndex("complication_hypertension"));
                    newPatient.complication_GD = cursor.getString(cursor.getColumnIndex("complication_GD"));
                    newPatient.complication_anaemia = cursor.getString(cursor.getColumnIndex("complication_anaemia"));
                    newPatient.complication_preeclampsia = cursor.getString(cursor.getColumnIndex("complication_preeclampsia"));
                    newPatient.complication_other = cursor.getString(cursor.getColumnIndex("complication_other"));

                    newPatient.past_diabetesmellitus = cursor.getString(cursor.getColumnIndex("past_diabetesmellitus"));
                    newPatient.past_heartDisease = cursor.getString(cursor.getColumnIndex("past_heartDisease"));
                    newPatient.past_drugAllergy = cursor.getString(cursor.getColumnIndex("past_drugAllergy"));
                    newPatient.past_TB = cursor.getString(cursor.getColumnIndex("past_TB"));
                    newPatient.past_hypertension = cursor.getString(cursor.getColumnIndex("past_hypertension"));
                    newPatient.past_asthma = cursor.getString(cursor.getColumnIndex("past_asthma"));
                    newPatient.past_epilepsy = cursor.getString(cursor.getColumnIndex("past_epilepsy"));
                    newPatient.past_anyOther = cursor.getString(cursor.getColumnIndex("past_anyOther"));
                    newPatient.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    patients.add(newPatient);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return patients;
    }

    /**
     * Writes a new transfer_status and anc_reg_no together for one patient. anc_reg_no is
     * overwritten on every call, so a call meant to change only the status must pass the number
     * the row already has.
     */
    public void updatePatientStatus(long mr_no, int transfer_status, long Anc_Reg_Num) {
        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        Values.put("transfer_status", transfer_status);
        Values.put("anc_reg_no", Anc_Reg_Num);

        try {
            // An MR_NO with no row changes nothing, and failures are caught, so the call reports
            // nothing either way.
            db.update(TABLE_PATIENT_DETAILS, Values, "MR_NO = ?", new String[]{String.valueOf(mr_no)});

        } catch (Exception ex) {
        }

    }

    /**
     * Copies anc_reg_no onto every visit of the patient without touching transfer_status. This is
     * what makes visits whose anc_reg_no was null or 0 eligible for getunsyncedAntenatalVisits.
     */
    public void updateANCAR(long mr_no, long anc_reg_no) {
        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        Values.put("anc_reg_no", anc_reg_no);

        try {
            db.update(TABLE_ANTENATAL_VISIT_RECORD, Values, "MR_NO = ?", new String[]{String.valueOf(mr_no)});

        } catch (Exception ex) {
        }

    }

    /**
     * The same copy for past pregnancies; insert_activity5 leaves anc_reg_no null, so its rows
     * wait for this call before getunsyncedPastPregnancies returns them.
     */
    public void updateANCPP(long mr_no, long anc_reg_no) {
        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        Values.put("anc_reg_no", anc_reg_no);

        try {
            db.update(TABLE_PAST_PREGNANCIES, Values, "MR_NO = ?", new String[]{String.valueOf(mr_no)});

        } catch (Exception ex) {
        }

    }

    /**
     * Returns visits at status 2 that also have a non-zero anc_reg_no. Example: after
     * insert_activity6 a visit with anc_reg_no 0 stays out of this list until updateANCAR gives it
     * a number such as 812.
     */
    public List<AntenatalVisitRecordData> getunsyncedAntenatalVisits() {
        List<AntenatalVisitRecordData> visits = new ArrayList<>();

        String VISITSELECT = String.format("SELECT * FROM " + TABLE_ANTENATAL_VISIT_RECORD + " WHERE " +
                "transfer_status" + "=2" + " AND " + "anc_reg_no" + " IS NOT NULL AND " + "anc_reg_no" + " != 0");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(VISITSELECT, null);


        try {
            if (cursor.moveToFirst()) {
                do {
                    AntenatalVisitRecordData newVisit = new AntenatalVisitRecordData();
                    newVisit.visit_id = cursor.getInt(cursor.getColumnIndex("visit_id"));
                    newVisit.anc_reg_no = cursor.getInt(cursor.getColumnIndex("anc_reg_no"));
                    newVisit.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    // This mapping also fills emp_id and facility_code, which the other visit
                    // lists do not copy.
                    newVisit.emp_id = cursor.getInt(cursor.getColumnIndex("emp_id"));
                    newVisit.facility_code = cursor.getInt(cursor.getColumnIndex("facility_code"));

                    newVisit.date = cursor.getString(cursor.getColumnIndex("date"));
                    newVisit.time = cursor.getString(cursor.getColumnIndex("time"));
                    newVisit.wop = cursor.getString(cursor.getColumnIndex("wop"));
                    newVisit.top = cursor.getString(cursor.getColumnIndex("top"));
                    newVisit.wt = cursor.getString(cursor.getColumnIndex("wt"));
                    newVisit.temp = cursor.getString(cursor.getColumnIndex("temp"));
                    newVisit.pulse = cursor.getString(cursor.getColumnIndex("pulse"));
                    newVisit.bp = cursor.getString(cursor.getColumnIndex("bp"));
                    newVisit.hb = cursor.getString(cursor.getColumnIndex("hb"));
                    newVisit.bd = cursor.getString(cursor.getColumnIndex("bd"));
                    newVisit.g_age = cursor.getString(cursor.getColumnIndex("g_age"));
                    newVisit.pof = cursor.getString(cursor.getColumnIndex("pof"));
                    newVisit.lof = cursor.getString(cursor.getColumnIndex("lof"));
                    newVisit.fh = cursor.getString(cursor.getColumnIndex("fh"));
                    newVisit.fca = cursor.getString(cursor.getColumnIndex("fca"));
                    newVisit.placenta = cursor.getString(cursor.getColumnIndex("placenta"));
                    newVisit.af = cursor.getString(cursor.getColumnIndex("af"));
                    newVisit.fl = cursor.getString(cursor.getColumnIndex("fl"));
                    newVisit.fhr = cursor.getString(cursor.getColumnIndex("fhr"));
                    newVisit.bsr = cursor.getString(cursor.getColumnIndex("bsr"));
                    newVisit.uds = cursor.getString(cursor.getColumnIndex("uds"));
                    newVisit.muac = cursor.getString(cursor.getColumnIndex("muac"));
                    newVisit.HBSAg = cursor.getString(cursor.getColumnIndex("HBSAg"));
                    newVisit.anti_hcv = cursor.getString(cursor.getColumnIndex("anti_hcv"));
                    newVisit.refer = cursor.getString(cursor.getColumnIndex("refer"));
                    newVisit.lhvcomments = cursor.getString(cursor.getColumnIndex("lhvcomments"));
                    newVisit.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    visits.add(newVisit);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return visits;
    }

    /**
     * Sets the status of the one visit with this visit_id.
     */
    public void updateTransferStatusAntenatalRecord(long visit_id, int transfer_status) {
        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        Values.put("transfer_status", transfer_status);

        try {
            // A visit_id with no row changes nothing, and failures are caught, so the call reports
            // nothing either way.
            db.update(TABLE_ANTENATAL_VISIT_RECORD, Values, "visit_id = ?", new String[]{String.valueOf(visit_id)});

        } catch (Exception ex) {
        }

    }

    /**
     * Returns past pregnancies at status 2 with a non-null, non-zero anc_reg_no, and also copies
     * facility_code, which retrievePastByMR does not.
     */
    public List<PastPregnanciesData> getunsyncedPastPregnancies() {
        List<PastPregnanciesData> pregnancies = new ArrayList<>();

        String pastSelect = String.format("SELECT * FROM %s WHERE " +
                "transfer_status" + "=2" + " AND " + "anc_reg_no" + " IS NOT NULL AND "+ "anc_reg_no" + " !=0", TABLE_PAST_PREGNANCIES);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(pastSelect, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    PastPregnanciesData newPregnancy = new PastPregnanciesData();
                    newPregnancy.preg_id = cursor.getInt(cursor.getColumnIndex("preg_id"));
                    newPregnancy.anc_reg_no = cursor.getInt(cursor.getColumnIndex("anc_reg_no"));
                    newPregnancy.MR_NO = cursor.getInt(cursor.getColumnIndex("MR_NO"));
                    newPregnancy.facility_code = cursor.getInt(cursor.getColumnIndex("facility_code"));
                    newPregnancy.year_of_preg = cursor.getString(cursor.getColumnIndex("year_of_preg"));
                    newPregnancy.outcome_of_preg = cursor.getString(cursor.getColumnIndex("outcome_of_preg"));
                    newPregnancy.mode_of_delivery = cursor.getString(cursor.getColumnIndex("mode_of_delivery"));
                    newPregnancy.complicationsPregnancy = cursor.getString(cursor.getColumnIndex("complicationsPregnancy"));
                    newPregnancy.complicationsNatal = cursor.getString(cursor.getColumnIndex("complicationsNatal"));
                    newPregnancy.complicationsPostNatal = cursor.getString(cursor.getColumnIndex("complicationsPostNatal"));
                    newPregnancy.transfer_status = cursor.getInt(cursor.getColumnIndex("transfer_status"));
                    pregnancies.add(newPregnancy);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return pregnancies;
    }

    /**
     * Sets the status of the one past pregnancy with this preg_id.
     */
    public void updateTransferStatusPastPregnancy(long preg_id, int transfer_status) {
        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        Values.put("transfer_status", transfer_status);

        try {
            db.update(TABLE_PAST_PREGNANCIES, Values, "preg_id = ?", new String[]{String.valueOf(preg_id)});

        } catch (Exception ex) {
        }

    }

    /**
     * Deletes rows at status 1 or 3 from the three tables and leaves rows at 2, or at any other
     * value, in place.
     */
    public void deleteIncompleteEntries() {
        // Open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        try {
            String whereClause = "transfer_status =? OR transfer_status =?";
            String whereArgs[] = { "1", "3" };

            // Patients go first. With foreign keys on, deleting a patient also deletes all her
            // visits and past pregnancies, including any at status 2. The next two deletes then
            // remove rows at 1 or 3 that belong to patients who remain. One try covers all three,
            // so a failure in an earlier delete skips the later ones.
            db.delete(TABLE_PATIENT_DETAILS, whereClause, whereArgs);
            db.delete(TABLE_ANTENATAL_VISIT_RECORD, whereClause, whereArgs);
            db.delete(TABLE_PAST_PREGNANCIES, whereClause, whereArgs);

        } catch (Exception ex) {
        }

    }

}
