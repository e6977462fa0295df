/*
 * Carries one earlier pregnancy of a patient as a plain record with public fields. The full
 * constructor sets every field except preg_id, which stays null for the caller to fill, and the
 * empty constructor leaves all fields null so they can be set one by one.
 */
package my.fensario.anc;

public class PastPregnanciesData {

    public Integer preg_id, anc_reg_no, MR_NO, facility_code, transfer_status;
    public String year_of_preg, outcome_of_preg, mode_of_delivery, complicationsPregnancy, complicationsNatal, complicationsPostNatal;

    public PastPregnanciesData(){
        super();
    }
    public PastPregnanciesData(Integer anc_reg_no, Integer MR_NO, Integer facility_code, String year_of_preg, String outcome_of_preg, String mode_of_delivery, String complicationsPregnancy, String complicationsNatal, String complicationsPostNatal, Integer transfer_status) {
        this.anc_reg_no = anc_reg_no;
        this.MR_NO = MR_NO;
        this.facility_code = facility_code;
        this.year_of_preg = year_of_preg;
        this.outcome_of_preg = outcome_of_preg;
        this.mode_of_delivery = mode_of_delivery;
        this.complicationsPregnancy = complicationsPregnancy;
        this.complicationsNatal = complicationsNatal;
        this.complicationsPostNatal = complicationsPostNatal;
        this.transfer_status = transfer_status;
    }

}
