/*
 * Holds optional user details that callers supply through setters on one shared instance, and
 * turns the details that are set into the report's "social" section. getInstance creates the
 * instance lazily, using double-checked locking on a volatile field. The setters and toJson share
 * the same fields, so values set earlier appear in every later report. toJson leaves out every
 * field still at its unset value, so an instance that was never configured yields an empty object.
 */
package rm.com.android.sdk.report.info;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.JsonUtils;

public class UserInformation {
    private static volatile UserInformation instance;

    /**
     * -1 means unset; toJson writes an age bound only when it is above -1, so 0 is included but -1
     * and any other negative value are left out.
     */
    private int ageRangeMin = -1;
    private int ageRangeMax = -1;
    private String email;
    private String page;
    private List<String> interests;
    private GregorianCalendar birthday;
    private Rm.RMUserGender gender;


    private UserInformation(){}

    public static UserInformation getInstance(){
        if( instance == null) {
            synchronized (UserInformation.class) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }


    public void setAgeRangeMin(int ageRangeMin) {
        this.ageRangeMin = ageRangeMin;
    }

    public void setAgeRangeMax(int ageRangeMax) {
        this.ageRangeMax = ageRangeMax;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setBirthday(GregorianCalendar birthday) {
        this.birthday = birthday;
    }

    /**
     * Only the reference is stored, so the list's contents are read when toJson runs, not when
     * this setter is called.
     */
    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public void setGender(Rm.RMUserGender gender) {
        this.gender = gender;
    }

    public JSONObject toJson(){
        JSONObject userInformation = new JSONObject();

        // Empty strings are skipped in the same way as null, so "user_email" appears only when it
        // has at least one character.
        if( this.email != null && !TextUtils.isEmpty(this.email) )
            JsonUtils.putString(userInformation, "user_email", this.email);

        if( this.page != null && !TextUtils.isEmpty(this.page) )
            JsonUtils.putString(userInformation, "user_page", this.page);

        if( this.ageRangeMax > -1 )
            JsonUtils.putInt(userInformation, "age_range_max", this.ageRangeMax);

        if( this.ageRangeMin > -1 )
            JsonUtils.putInt(userInformation, "age_range_min", this.ageRangeMin);

        if( this.birthday != null){
            // Produces a date such as 1990-03-07; setCalendar makes the formatter work in the
            // birthday calendar's own time zone, not the default one.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.setCalendar(birthday);
            JsonUtils.putString(userInformation, "birthday", simpleDateFormat.format(birthday.getTime()));
        }
        // An empty interests list is left out, just like a null one.
        if( this.interests != null && this.interests.size() > 0){
            JSONArray listJsonArray = new JSONArray( this.interests );
            JsonUtils.putArray(userInformation, "interests", listJsonArray);
        }

        // The gender's toString value is lowercased using the default locale before it is written.
        if( this.gender != null && this.gender.toString() != null && !TextUtils.isEmpty(this.gender.toString()))
            JsonUtils.putString(userInformation, "gender", this.gender.toString().toLowerCase());

        return userInformation;
    }
}
