/*
 * A plain holder for one antenatal visit record. Its public fields carry the register number,
 * MR_NO, employee and facility codes, the visit date and time, a long set of readings and notes,
 * and transfer_status. Every reading is kept as a String exactly as given, with no parsing or
 * checking. The full constructor copies each argument into the field of the same name. visit_id is
 * the only field that constructor leaves unset.
 */
package my.fensario.anc;

public class AntenatalVisitRecordData {

/**
 this class stores details regarding the antenatal visit of a particular pregnancy.**/
    public AntenatalVisitRecordData(Integer anc_reg_no, Integer MR_NO, Integer emp_id, Integer facility_code, String date,
                                    String time, String wop, String top, String wt, String temp, String pulse, String bp,
                                    String hb, String bd, String g_age, String pof, String lof, String fh, String fca,
                                    String placenta, String af, String fl, String fhr, String bsr, String uds, String muac,
                                    String HBSAg, String anti_hcv, String refer, String lhvcomments, Integer transfer_status){
        this.anc_reg_no = anc_reg_no;
        this.MR_NO = MR_NO;
        this.emp_id = emp_id;
        this.facility_code = facility_code;
        this.date = date;
        this.time = time;
        this.wop = wop;
        this.top = top;
        this.wt = wt;
        this.temp = temp;
        this.pulse = pulse;
        this.bp = bp;
        this.hb = hb;
        this.bd = bd;
        this.g_age = g_age;
        this.pof = pof;
        this.lof = lof;
        this.fh = fh;
        this.fca = fca;
        this.placenta = placenta;
        this.af = af;
        this.fl = fl;
        this.fhr = fhr;
        this.bsr = bsr;
        this.uds = uds;
        this.muac = muac;
        this.HBSAg = HBSAg;
        this.anti_hcv = anti_hcv;
        this.refer = refer;
        this.lhvcomments = lhvcomments;
        this.transfer_status = transfer_status;
    }
    /**
     * The empty constructor leaves every field null, so a caller can fill the public fields one by
     * one instead of passing all 31 arguments in order.
     */
    public AntenatalVisitRecordData(){
    }
    /**
     * No constructor sets this field, so it stays null until code assigns it directly.
     */
    public Integer visit_id;
    public Integer anc_reg_no;
    public Integer MR_NO;
    public Integer emp_id;
    public Integer facility_code;
    /**
     * The date and time stay as text, so their format is whatever the caller supplies.
     */
    public String date;
    public String time;
    public String wop;
    public String top;
    public String wt;
    public String temp;
    public String pulse;
    public String bp;
    public String hb;
    public String bd;
    public String g_age;
    public String pof;
    public String lof;
    public String fh;
    public String fca;
    public String placenta;
    public String af;
    public String fl;
    public String fhr;
    public String bsr;
    public String uds;
    public String muac;
    public String HBSAg;
    public String anti_hcv;
    public String refer;
    public String lhvcomments;
    public Integer transfer_status;
}
