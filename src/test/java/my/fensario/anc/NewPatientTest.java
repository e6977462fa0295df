/*
 * Walks a new registration through the forms SecondActivity to SixthActivity, each built from the
 * intent the screen before started, and checks what DatabaseHelper holds after each step. A
 * patient's rows stay at transfer status 3 while forms are being filled and move to 2 when
 * SixthActivity saves; with gravida 1 the visit form goes straight to SixthActivity. Back saves
 * what the visit and pregnancy forms hold and reopens the previous form with a back extra of 1,
 * refilled from the record. Other tests open one form straight from a saved patient to check its
 * validation.
 */
package my.fensario.anc;

import static my.fensario.anc.TestSupport.click;
import static my.fensario.anc.TestSupport.enter;
import static my.fensario.anc.TestSupport.next;
import static my.fensario.anc.TestSupport.select;
import static my.fensario.anc.TestSupport.selected;
import static my.fensario.anc.TestSupport.text;
import static my.fensario.anc.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Registering a patient over the five forms, each started as the screen before starts it. */
@RunWith(RobolectricTestRunner.class)
public class NewPatientTest {

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.logInSampleLhv();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Reaches SecondActivity as a user would, through MainMenu's New Patient button, so the form
     * gets whatever intent the menu sends.
     */
    private SecondActivity fromMainMenu() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        click(menu, "New Patient");
        return next(menu, SecondActivity.class);
    }

    /**
     * Disability "Other" with details "deaf" is what comes back as the stored disability "Other
     * deaf".
     */
    private static void fillSecond(SecondActivity form) {
        type(form, R.id.patient_name, "Sara Bibi");
        type(form, R.id.husband_name, "Ali Khan");
        type(form, R.id.patient_address, "House 5, Chak 45");
        type(form, R.id.contact_no, "03001234567");
        type(form, R.id.patient_age, "25");
        select(form, R.id.spinner_disability, "Other");
        type(form, R.id.editText_disability_details, "deaf");
    }

    /** Picks the LMP in the date dialog; the month counts from 0, as DatePicker's does. */
    private static void lmp(ThirdActivity form, int year, int month, int day) {
        click(form, "LMP");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May, since the picker counts months from 0.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, which fills the LMP and EDD fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LMP 28/5/2026: the day passes the month's 31 and the month passes December. */
    private static void fillThird(ThirdActivity form, String gravida, String para, String abortion) {
        // The EDD adds 7 days and 9 months: 28 May plus 7 days passes May's 31 to 4 June, and 9
        // months on passes December to 4/3/2027.
        lmp(form, 2026, 4, 28);
        select(form, R.id.spinner_gravida, gravida);
        select(form, R.id.spinner_para, para);
        select(form, R.id.spinner_abortion, abortion);
        select(form, R.id.spinner_bloodtype, "B+");
        type(form, R.id.editText_height, "5.2");
        // MUAC < 21 is what brings up the abnormal-MUAC advice checked in the first test.
        select(form, R.id.spinner_muac, "MUAC < 21");
        // A Yes with details "severe" is stored as "Yes. severe"; each question answered No is
        // stored as "No.".
        select(form, R.id.spinner_ccp_hypertension, "Yes");
        type(form, R.id.editText_ccp_md1, "severe");
        for (int id : new int[]{R.id.spinner_ccp_gb, R.id.spinner_ccp_anaemia, R.id.spinner_ccp_pe, R.id.spinner_ccp_other}) {
            select(form, id, "No");
        }
    }

    private static void fillFourth(FourthActivity form) {
        // enter is used for measured fields, which the form checks as soon as they are entered (a
        // temperature of 110 is cleared at once below); type is used for free text.
        enter(form, R.id.editText_wop, "20");
        select(form, R.id.spinner_top, "Single");
        enter(form, R.id.editText_weight, "60");
        enter(form, R.id.editText_temp, "98");
        enter(form, R.id.editText_pulse, "80");
        // Blood pressure is typed as two numbers and stored as one value, "120/80".
        enter(form, R.id.editText_bp_top, "120");
        enter(form, R.id.editText_bp_bottom, "80");
        enter(form, R.id.editText_hb, "11");
        select(form, R.id.spinner_ultra, "No");
        enter(form, R.id.editText_muac, "24");
        select(form, R.id.spinner_hbsAg1, "Negative");
        select(form, R.id.spinner_ahcv1, "Negative");
        // A referral of Yes to DHQ is stored as "Yes.DHQ", with no space, unlike the complication
        // answers.
        select(form, R.id.spinner_refer, "Yes");
        type(form, R.id.editText_referWhere, "DHQ");
        type(form, R.id.editText_lhvcomment, "ok");
    }

    /**
     * The second complication, Yes with "bleeding", comes back as complicationsNatal "Yes.
     * bleeding".
     */
    private static void fillPregnancy(FifthActivity form, String year) {
        type(form, R.id.editText_yop, year);
        select(form, R.id.spinner_outcome, "Live birth");
        select(form, R.id.spinner_mod, "Normal");
        select(form, R.id.spinner_comp1, "No");
        select(form, R.id.spinner_comp2, "Yes");
        type(form, R.id.editText_mentiond2, "bleeding");
        select(form, R.id.spinner_comp3, "No");
    }

    /**
     * Seven spinners answered No, and Any other set to "none", which is stored as past_anyOther.
     */
    private static void fillSixth(SixthActivity form) {
        for (int id : new int[]{R.id.spinner_dm, R.id.spinner_hd, R.id.spinner_da, R.id.spinner_tb, R.id.spinner_hyp,
                R.id.spinner_asthma, R.id.spinner_epilepsy}) {
            select(form, id, "No");
        }
        type(form, R.id.editText_anyother, "none");
    }

    private ThirdActivity toThird() {
        SecondActivity second = fromMainMenu();
        fillSecond(second);
        click(second, "Next");
        return next(second, ThirdActivity.class);
    }

    private FourthActivity throughThird(String gravida, String para, String abortion) {
        ThirdActivity third = toThird();
        fillThird(third, gravida, para, abortion);
        click(third, "Next");
        return next(third, FourthActivity.class);
    }

    /** A patient whose basic details are saved, as SecondActivity leaves her. */
    private long registered() {
        // Returns the new patient's MR number, with only basic details saved.
        return db.insert_activity2(101, 3301, "sara", "ali", "a", "", "03001234567", "25", "None ");
    }

    /**
     * Asserts that the store holds exactly one patient, then rereads her full row by MR number.
     */
    private PatientDetailData onlyPatient() {
        List<PatientDetailData> patients = db.getAllPatientDetails();
        assertEquals(1, patients.size());
        return db.getOnePatientDetails(patients.get(0).MR_NO).get(0);
    }

    @Test
    public void aFirstPregnancyGoesThroughEveryFormSkipsPastPregnanciesAndEndsAtStatus2() {
        ThirdActivity third = toThird();
        PatientDetailData saved = onlyPatient();
        // ThirdActivity is handed the saved patient's MR number as extra MR_NO.
        assertEquals(saved.MR_NO.longValue(), third.getIntent().getLongExtra("MR_NO", 0));
        // After basic details alone, the patient is at status 3.
        assertEquals(Integer.valueOf(3), saved.transfer_status);

        // Gravida 1, para 0 and abortion 0 make this a first pregnancy, so there are no past
        // pregnancies to ask about.
        fillThird(third, "1", "0", "0");
        assertEquals("28/5/2026", text(third, R.id.lmp_date));
        assertEquals("4/3/2027", text(third, R.id.edd_date));
        assertEquals(third.getString(R.string.muac_abnormal), text(third, R.id.textView_advice));
        click(third, "Next");
        FourthActivity fourth = next(third, FourthActivity.class);
        fillFourth(fourth);
        click(fourth, "Next");
        SixthActivity sixth = next(fourth, SixthActivity.class);
        // Activity 4 tells SixthActivity it came from the visit form, which its back key returns
        // to.
        assertEquals(4, sixth.getIntent().getIntExtra("Activity", 0));
        fillSixth(sixth);
        click(sixth, "Save");
        next(sixth, MainMenu.class);

        PatientDetailData patient = onlyPatient();
        // The name typed as "Sara Bibi" is stored in lower case.
        assertEquals("sara bibi", patient.patient_name);
        assertEquals("25", patient.age);
        assertEquals("Other deaf", patient.disability);
        assertEquals("28/5/2026", patient.lmp);
        assertEquals("4/3/2027", patient.edd);
        assertEquals("B+", patient.blood_group);
        assertEquals("5.2", patient.height);
        assertEquals("MUAC < 21", patient.muac_first);
        assertEquals("Yes. severe", patient.complication_hypertension);
        assertEquals("No.", patient.complication_other);
        assertEquals("none", patient.past_anyOther);
        // Saving on SixthActivity moves both the patient and her visit from 3 to 2.
        assertEquals(Integer.valueOf(2), patient.transfer_status);
        AntenatalVisitRecordData visit = db.getOneAntenatalRecord(patient.MR_NO).get(0);
        assertEquals("120/80", visit.bp);
        assertEquals("Yes.DHQ", visit.refer);
        assertEquals(Integer.valueOf(2), visit.transfer_status);
    }

    @Test
    public void twoPastPregnanciesAreListedAsAddedListedAgainOnBackAndEndAtStatus2() {
        // Gravida 3 with para 2 means past pregnancies exist, so the visit form leads to
        // FifthActivity.
        FourthActivity fourth = throughThird("3", "2", "0");
        fillFourth(fourth);
        click(fourth, "Next");
        FifthActivity fifth = next(fourth, FifthActivity.class);
        fillPregnancy(fifth, "2019");
        // Add pregnancy lists the entry in the container and clears the inputs for the next one.
        click(fifth, "Add pregnancy");
        LinearLayout listed = fifth.findViewById(R.id.container);
        assertEquals(1, listed.getChildCount());
        assertTrue(((TextView) listed.getChildAt(0).findViewById(R.id.textView_yop_edit)).getText().toString()
                .endsWith("Year of Pregnancy: 2019"));
        assertEquals("", text(fifth, R.id.editText_yop));
        fillPregnancy(fifth, "2022");
        // The second pregnancy is filled in but not added; Next must store it too, giving two
        // rows.
        click(fifth, "Next");
        SixthActivity sixth = next(fifth, SixthActivity.class);

        click(sixth, "Back");
        // Back from SixthActivity reopens FifthActivity listing both stored pregnancies.
        FifthActivity reopened = next(sixth, FifthActivity.class);
        assertEquals(2, ((LinearLayout) reopened.findViewById(R.id.container)).getChildCount());
        // Next on the reopened form, with nothing typed, must not add a third row.
        click(reopened, "Next");
        SixthActivity again = next(reopened, SixthActivity.class);
        fillSixth(again);
        click(again, "Save");

        PatientDetailData patient = onlyPatient();
        assertEquals(Integer.valueOf(2), patient.transfer_status);
        List<PastPregnanciesData> pregnancies = db.retrievePastByMR(patient.MR_NO);
        assertEquals(2, pregnancies.size());
        for (PastPregnanciesData pregnancy : pregnancies) {
            assertEquals(Integer.valueOf(2), pregnancy.transfer_status);
            assertEquals("Yes. bleeding", pregnancy.complicationsNatal);
        }
        assertEquals(Integer.valueOf(2), db.getOneAntenatalRecord(patient.MR_NO).get(0).transfer_status);
    }

    @Test
    public void motorDisabilityDetailsAreStoredOnceAndReopenWithoutTheLabel() {
        SecondActivity second = fromMainMenu();
        fillSecond(second);
        select(second, R.id.spinner_disability, "Motor Disabilities");
        type(second, R.id.editText_disability_details, "weak legs");
        // Next is clicked twice, and the details must still appear once in the stored value.
        click(second, "Next");
        click(second, "Next");
        assertEquals("Motor Disabilities weak legs", onlyPatient().disability);

        ThirdActivity third = next(second, ThirdActivity.class);
        click(third, "Back");
        SecondActivity reopened = next(third, SecondActivity.class);
        // Reopening splits the stored "Motor Disabilities weak legs" back into the spinner label
        // and the details field.
        assertEquals("Motor Disabilities", selected(reopened, R.id.spinner_disability));
        assertEquals("weak legs", text(reopened, R.id.editText_disability_details));
    }

    @Test
    public void anLmpLateInFebruaryOrMayGivesADueDateThatExists() {
        ThirdActivity third = toThird();
        // LMP 22/2/2026: adding 7 days passes February's 28 to 1 March, and 9 months on gives
        // 1/12/2026.
        lmp(third, 2026, 1, 22);
        assertEquals("1/12/2026", text(third, R.id.edd_date));
        // LMP 24/5/2026: adding 7 days gives 31 May, and 9 months on would be 31 February, so the
        // date falls back to 28/2/2027, the month's last day.
        lmp(third, 2026, 4, 24);
        assertEquals("28/2/2027", text(third, R.id.edd_date));
    }

    @Test
    public void pregnancyFormKeepsTheDetailsOfAYesOnBackAndLeavesAnUnansweredQuestionOpen() {
        ThirdActivity third = toThird();
        fillThird(third, "2", "1", "0");
        select(third, R.id.spinner_ccp_gb, "Yes");
        // Details typed under a Yes and then answered No must not be stored; the stored
        // complication_GD below is "No.".
        type(third, R.id.editText_ccp_md2, "stale");
        select(third, R.id.spinner_ccp_gb, "No");
        select(third, R.id.spinner_ccp_other, "Please Select");
        // The back key saves the form even with the last question set back to Please Select.
        third.onBackPressed();
        PatientDetailData saved = onlyPatient();
        assertEquals("Yes. severe", saved.complication_hypertension);

        // A fresh ThirdActivity opened with back 1 shows whether the unanswered question comes
        // back unanswered rather than with a default.
        ThirdActivity reopened = TestSupport.open(ThirdActivity.class,
                new android.content.Intent().putExtra("MR_NO", saved.MR_NO.longValue()).putExtra("back", 1));
        assertEquals("Please Select", selected(reopened, R.id.spinner_ccp_other));
        // The original form is finished: answering the last question lets Next save it.
        select(third, R.id.spinner_ccp_other, "No");
        click(third, "Next");
        assertEquals("No.", onlyPatient().complication_GD);
    }

    @Test
    public void aVisitReopenedFromPastPregnanciesKeepsItsReferralAndBloodPressureWhenLeftByBack() {
        FourthActivity fourth = throughThird("2", "1", "0");
        fillFourth(fourth);
        click(fourth, "Next");
        FifthActivity fifth = next(fourth, FifthActivity.class);
        click(fifth, "Back");
        // Back from FifthActivity reopens the visit form with the referral place filled in from
        // the stored "Yes.DHQ".
        FourthActivity reopened = next(fifth, FourthActivity.class);
        assertEquals("DHQ", text(reopened, R.id.editText_referWhere));
        // The back key saves the reopened visit form again, so bp and refer stay the same only if
        // the form was refilled from the record.
        reopened.onBackPressed();

        long mrNo = onlyPatient().MR_NO;
        AntenatalVisitRecordData visit = db.getOneAntenatalRecord(mrNo).get(0);
        assertEquals("120/80", visit.bp);
        assertEquals("Yes.DHQ", visit.refer);
        FourthActivity again = TestSupport.open(FourthActivity.class,
                new android.content.Intent().putExtra("MR_NO", mrNo).putExtra("back", 1));
        // The stored "120/80" comes back split, with 80 in the lower field.
        assertEquals("80", text(again, R.id.editText_bp_bottom));
    }

    @Test
    public void detailsTypedForAYesAndThenAnsweredNoAreNotStoredWithAPastPregnancy() {
        long mrNo = registered();
        // Opens FifthActivity straight from the saved patient's MR number.
        FifthActivity fifth = TestSupport.open(FifthActivity.class, mrNo);
        fillPregnancy(fifth, "2019");
        select(fifth, R.id.spinner_comp1, "Yes");
        type(fifth, R.id.editText_mentiond1, "stale");
        select(fifth, R.id.spinner_comp1, "No");
        click(fifth, "Add pregnancy");
        // Add pregnancy stores the row at once, with "No." and no details.
        assertEquals("No.", db.retrievePastByMR(mrNo).get(0).complicationsPregnancy);
    }

    @Test
    public void basicDetailsWithEmptyFieldsAreMarkedAndNotSaved() {
        SecondActivity second = fromMainMenu();
        fillSecond(second);
        type(second, R.id.patient_name, "");
        select(second, R.id.spinner_disability, "Please Select");
        click(second, "Next");

        assertNotNull(((TextView) second.findViewById(R.id.patient_name)).getError());
        // The disability error is shown on a separate TextView, since a spinner cannot carry
        // setError.
        assertNotNull(((TextView) second.findViewById(R.id.textView_disabilityError)).getError());
        assertNull(shadowOf(second).getNextStartedActivity());
        // Nothing is stored when the basic details fail their checks.
        assertTrue(db.getAllPatientDetails().isEmpty());
    }

    @Test
    public void pregnancyFormClearsAHeightOutside3To8FeetAndMarksUnansweredSpinners() {
        ThirdActivity third = toThird();
        fillThird(third, "2", "1", "0");
        type(third, R.id.editText_height, "9");
        select(third, R.id.spinner_gravida, "Please Select");
        click(third, "Next");

        // A height of 9 falls outside 3 to 8 feet, so the field is cleared and marked.
        assertEquals("", text(third, R.id.editText_height));
        assertNotNull(((TextView) third.findViewById(R.id.editText_height)).getError());
        assertNotNull(((TextView) third.findViewById(R.id.textView_gravidaError)).getError());
        assertNull(shadowOf(third).getNextStartedActivity());
        // lmp is still null, so nothing from this form reached the patient's row.
        assertNull(onlyPatient().lmp);
    }

    @Test
    public void backFromThePregnancyFormReopensBasicDetailsFilledInFromTheRecord() {
        ThirdActivity third = toThird();
        click(third, "Back");
        SecondActivity reopened = next(third, SecondActivity.class);

        assertEquals("sara bibi", text(reopened, R.id.patient_name));
        assertEquals("25", text(reopened, R.id.patient_age));
        // The stored "Other deaf" is split back into the spinner label and the details field.
        assertEquals("Other", selected(reopened, R.id.spinner_disability));
        assertEquals("deaf", text(reopened, R.id.editText_disability_details));
        click(reopened, "Next");
        android.content.Intent again = shadowOf(reopened).getNextStartedActivity();
        assertEquals(ThirdActivity.class.getName(), again.getComponent().getClassName());
        // Next from a reopened form passes back 1 on, and saves no second patient.
        assertEquals(1, again.getIntExtra("back", 0));
        assertEquals(1, db.getAllPatientDetails().size());
    }

    @Test
    public void backFromTheVisitFormSavesItAndReopensThePregnancyFormFilledIn() {
        FourthActivity fourth = throughThird("2", "1", "0");
        enter(fourth, R.id.editText_wop, "20");
        // Back saves the half-filled visit at status 3 and reopens the pregnancy form refilled
        // from the record.
        click(fourth, "Back");
        ThirdActivity third = next(fourth, ThirdActivity.class);

        assertEquals("28/5/2026", text(third, R.id.lmp_date));
        assertEquals("2", selected(third, R.id.spinner_gravida));
        assertEquals("MUAC < 21", selected(third, R.id.spinner_muac));
        assertEquals("5.2", text(third, R.id.editText_height));
        assertEquals("Yes", selected(third, R.id.spinner_ccp_hypertension));
        assertEquals("severe", text(third, R.id.editText_ccp_md1).trim());
        AntenatalVisitRecordData visit = db.getOneAntenatalRecord(onlyPatient().MR_NO).get(0);
        assertEquals("20", visit.wop);
        assertEquals(Integer.valueOf(3), visit.transfer_status);
    }

    @Test
    public void visitFormChecksRangesGivesAdviceAndShowsUltrasoundOnlyWhenAsked() {
        FourthActivity fourth = throughThird("2", "1", "0");
        // A temperature of 110 is cleared and marked as soon as it is entered.
        enter(fourth, R.id.editText_temp, "110");
        assertEquals("", text(fourth, R.id.editText_temp));
        assertNotNull(((TextView) fourth.findViewById(R.id.editText_temp)).getError());
        // At 100 it is kept, and the temperature advice is shown.
        enter(fourth, R.id.editText_temp, "100");
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.advice_temp1).getVisibility());

        // The GA field is shown only while the ultrasound answer is Yes.
        assertEquals(View.GONE, fourth.findViewById(R.id.editText_ga).getVisibility());
        select(fourth, R.id.spinner_ultra, "Yes");
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.editText_ga).getVisibility());
        select(fourth, R.id.spinner_ultra, "No");
        assertEquals(View.GONE, fourth.findViewById(R.id.editText_ga).getVisibility());

        click(fourth, "Next");
        // Next with no LHV comment is refused, and no visit is stored.
        assertNotNull(((TextView) fourth.findViewById(R.id.editText_lhvcomment)).getError());
        assertNull(shadowOf(fourth).getNextStartedActivity());
        assertTrue(db.getAllAntenatalRecords().isEmpty());
    }

    @Test
    public void aPastPregnancyLeftHalfDoneIsMarkedAndNotSaved() {
        long mrNo = registered();
        FifthActivity fifth = TestSupport.open(FifthActivity.class, mrNo);
        type(fifth, R.id.editText_yop, "2019");
        // A year with no outcome is half done, so Next marks the outcome and stores nothing.
        click(fifth, "Next");

        assertNotNull(((TextView) fifth.findViewById(R.id.textView_outcomeError)).getError());
        assertNull(shadowOf(fifth).getNextStartedActivity());
        assertTrue(db.retrievePastByMR(mrNo).isEmpty());
    }

    @Test
    public void medicalHistoryNeedsAnyOtherBeforeItSaves() {
        long mrNo = registered();
        // Activity 5 says the form was reached from past pregnancies.
        SixthActivity sixth = TestSupport.open(SixthActivity.class,
                new android.content.Intent().putExtra("MR_NO", mrNo).putExtra("Activity", 5));
        fillSixth(sixth);
        type(sixth, R.id.editText_anyother, "");
        click(sixth, "Save");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(((TextView) sixth.findViewById(R.id.editText_anyother)).getError());
        assertNull(shadowOf(sixth).getNextStartedActivity());
        // A refused save leaves the patient at status 3.
        assertEquals(Integer.valueOf(3), db.getOnePatientDetails(mrNo).get(0).transfer_status);
    }

    @Test
    public void backKeyOnMedicalHistoryAfterAFirstPregnancyReturnsToTheVisitForm() {
        long mrNo = registered();
        SixthActivity sixth = TestSupport.open(SixthActivity.class,
                new android.content.Intent().putExtra("MR_NO", mrNo).putExtra("Activity", 4));
        sixth.onBackPressed();
        // Activity 4 sends the back key to FourthActivity, with back 1 so the visit is refilled.
        android.content.Intent back = shadowOf(sixth).getNextStartedActivity();
        assertEquals(FourthActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("back", 0));
    }
}
