/*
 * Holds an employee's settings as read from JSON by Gson, whose SerializedName keys map the wire
 * names onto these fields. Two parallel groups describe default dimension fields, each made of a
 * header, a string and a show flag. The constructor sets every string to empty and both flags to
 * false, so keys absent from the JSON leave empty values rather than null.
 */
package expense.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployeeSettings implements Serializable {
    @SerializedName("Dept")
    public String department;
    @SerializedName("EmpNo")
    public String employeeNo;
    @SerializedName("ShowDefDimField")
    public boolean showDefDimField;
    @SerializedName("ShowDefDimField2")
    public boolean showDefDimField2;

    public EmployeeSettings() {
        this.defDimHeader = "";
        this.defDimHeader2 = "";
        this.defDimStr = "";
        this.defDimStr2 = "";
        this.department = "";
        this.employeeNo = "";
        this.name = "";
        this.initials = "";
        this.showDefDimField = false;
        this.showDefDimField2 = false;
    }


    @SerializedName("DefDimHeader")
    public String defDimHeader;
    @SerializedName("DefDimHeader2")
    public String defDimHeader2;
    @SerializedName("DefDimstr")
    public String defDimStr;
    @SerializedName("DefDimstr2")
    public String defDimStr2;


    @SerializedName("Name")
    public String name;
    @SerializedName("Initials")
    public String initials;

}
