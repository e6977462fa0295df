/*
 * Carries one patient's registration record (identity, contact, obstetric counts, complications
 * and past illnesses) as public fields. Nearly every value is a String, even counts and measures
 * such as age, gravida or height, so callers must parse them when they need numbers. The full
 * constructor fills everything except MR_NO, which stays null. The empty constructor leaves all
 * fields null.
 */
package my.fensario.anc;

public class PatientDetailData {

    public Integer MR_NO, emp_id, facility_code, transfer_status;
    /**
     * disability holds the spinner label and its free-text details joined by a space, as built in
     * SecondActivity.next, and SecondActivity.onCreate splits it back apart at the first space.
     */
    public String patient_name, husband_name, address, cnic, contact, age, anc_reg_no, disability,lmp, edd, gravida, para, abortion, blood_group, height, muac_first, complication_hypertension, complication_GD, complication_anaemia, complication_preeclampsia, complication_other,
            past_epilepsy, past_heartDisease, past_asthma, past_diabetesmellitus, past_drugAllergy, past_TB, past_hypertension, past_anyOther;

    public PatientDetailData(){
        super();
    }

    /**
     * The past_* parameters come in a different order from the field list, starting with
     * past_diabetesmellitus and ending with past_anyOther, so callers must follow this parameter
     * order; the body assigns each one to the field of the same name.
     */
    public PatientDetailData(Integer emp_id, Integer facility_code, String patient_name, String husband_name, String address, String cnic, String contact, String age, String anc_reg_no, String disability,String lmp, String edd, String gravida, String para, String abortion, String blood_group, String height, String muac_first, String complication_hypertension, String complication_GD, String complication_anaemia, String complication_preeclampsia, String complication_other,
            String past_diabetesmellitus, String past_heartDisease, String past_drugAllergy, String past_TB, String past_hypertension, String past_asthma, String past_epilepsy, String past_anyOther, Integer transfer_status) {
        this.emp_id = emp_id;
        this.facility_code = facility_code;
        this.patient_name = patient_name;
        this.husband_name = husband_name;
        this.address = address;
        this.cnic = cnic;
        this.contact = contact;
        this.age = age;
        this.anc_reg_no = anc_reg_no;
        this.disability = disability;
        this.lmp = lmp;
        this.edd = edd;
        this.gravida = gravida;
        this.para = para;
        this.abortion = abortion;
        this.blood_group = blood_group;
        this.height = height;
        this.muac_first = muac_first;
        this.complication_hypertension = complication_hypertension;
        this.complication_GD = complication_GD;
        this.complication_anaemia = complication_anaemia;
        this.complication_preeclampsia = complication_preeclampsia;
        this.complication_other = complication_other;
        this.past_epilepsy = past_epilepsy;
        this.past_heartDisease = past_heartDisease;
        this.past_asthma = past_asthma;
        this.past_diabetesmellitus = past_diabetesmellitus;
        this.past_drugAllergy = past_drugAllergy;
        this.past_TB = past_TB;
        this.past_hypertension = past_hypertension;
        this.past_anyOther = past_anyOther;
        this.transfer_status = transfer_status;
    }

}
