/*
 * Holds one staff member's identity and facility details, set once by the constructor and read
 * through getters. There are no setters, so the values cannot change after construction.
 */
package my.fensario.anc;

public class lhv {

    private long emp_id;
    private String cnic;
    private String name;
    private String facility_name;
    private long facility_code;
    private String district;

    public lhv(long emp_id, String cnic, String name, String facility_name, long facility_code, String district)
    {
        this.emp_id = emp_id;
        this.cnic = cnic;
        this.name = name;
        this.facility_name = facility_name;
        this.facility_code = facility_code;
        this.district = district;
    }

    /**
     * Returns the emp_id field, even though the getter has a different name.
     */
    public long getLhv_id()
    {
        return this.emp_id;
    }

    public String getCnic()
    {
        return this.cnic;
    }

    public String getName()
    {
        return this.name;
    }

    public String getFacility_name()
    {
        return this.facility_name;
    }

    public long getFacility_code()
    {
        return this.facility_code;
    }

    public String getDistrict()
    {
        return this.district;
    }
}
