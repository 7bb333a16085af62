/*
 * Keeps the signed-in session in a private SharedPreferences file named "mysh": the token, a
 * logged-in flag, a flat copy of the user's profile, a map of likes and a code. Every write goes
 * through the one editor made in the constructor and ends with apply(), so values can be read back
 * at once while the disk write happens in the background. Readers fall back to an empty string,
 * false or an empty map when nothing has been saved. Profile fields go in under the public key
 * constants, and getUserObj returns them under those same keys.
 */
package com.ralrizo.apps.smcportal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrizo.apps.smcportal.Models.UserModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class SessionManager {

    /**
     * Created once in the constructor; the editor below belongs to this file, and every save
     * method reuses it.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context context;


    //UserModel info
    public static final String USER_FULL_NAME = "USER_FULL_NAME";
    public static final String USER_SSN = "USER_SSN";
    public static final String ID = "ID";
    public static final String USER_ID = "USER_ID";
    public static final String BIRTH_DATE = "BIRTH_DATE";
    public static final String GENDER = "GENDER";
    public static final String PHONE = "PHONE";
    public static final String CITY = "CITY";
    public static final String REGION = "REGION";

    public SessionManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("mysh", Context.MODE_PRIVATE);
        // One shared editor means a put left unapplied by one method would be committed by the
        // next method's apply().
        editor = sharedPreferences.edit();
    }

    public void saveToken(String token) {
        editor.putString("token", token);
        editor.apply();
    }

    public String getToken() {
        return sharedPreferences.getString("token", "");
    }

    /**
     * Overloaded: this boolean-taking form stores the flag, and the no-argument form reads it,
     * defaulting to false.
     */
    public void isUserLogged(boolean isLogged) {
        editor.putBoolean("logged", isLogged);
        editor.apply();
    }

    public boolean isUserLogged() {
        return sharedPreferences.getBoolean("logged", false);
    }

    /**
     * A null model is ignored, so nothing is written. ID and USER_ID are stored as their toString
     * text, so both getters must return non-null values here.
     */
    public void saveUserData(UserModel userModel) {
        if (userModel != null) {
            editor.putString(USER_FULL_NAME, userModel.getUserfullname());
            editor.putString(USER_SSN, userModel.getCitizenssn());
            editor.putString(ID, userModel.getId().toString());
            editor.putString(USER_ID, userModel.getUserid().toString());
            editor.putString(BIRTH_DATE, userModel.getBirthdate());
            editor.putString(GENDER, userModel.getGender());
            editor.putString(PHONE, userModel.getPhone());
            editor.putString(CITY, userModel.getCityName());
            editor.putString(REGION, userModel.getRegionName());
            editor.apply();
        }
    }

    /**
     * The map always holds all nine keys; a field that was never saved comes back as "" rather
     * than being absent.
     */
    public HashMap<String, String> getUserObj() {
        HashMap<String, String> userData = new HashMap<String, String>();
        userData.put(USER_FULL_NAME, sharedPreferences.getString(USER_FULL_NAME, ""));
        userData.put(USER_SSN, sharedPreferences.getString(USER_SSN, ""));
        userData.put(ID, sharedPreferences.getString(ID, ""));
        userData.put(USER_ID, sharedPreferences.getString(USER_ID, ""));
        userData.put(BIRTH_DATE, sharedPreferences.getString(BIRTH_DATE, ""));
        userData.put(GENDER, sharedPreferences.getString(GENDER, ""));
        userData.put(PHONE, sharedPreferences.getString(PHONE, ""));
        userData.put(CITY, sharedPreferences.getString(CITY, ""));
        userData.put(REGION, sharedPreferences.getString(REGION, ""));
        return userData;
    }

    /**
     * The whole map is stored as one JSON string, so each call replaces all earlier likes rather
     * than merging with them.
     */
    public void saveLikes(HashMap<String, Boolean> hashMap){
        Gson gson = new Gson();
        String likes = gson.toJson(hashMap);
        editor.putString("likes",likes);
        editor.apply();
    }

    /**
     * The fallback is the JSON of an empty map ("{}"), so on first use fromJson gets "{}" and
     * returns an empty map instead of null.
     */
    public HashMap<String,Boolean> getLikes(){
        HashMap<String,Boolean> map = new HashMap<>();
        Gson gson = new Gson();
        String mapString = gson.toJson(map);
        String likes = sharedPreferences.getString("likes",mapString);
        TypeToken<HashMap<String,Boolean>> token = new TypeToken<HashMap<String,Boolean>>() {};
        return new Gson().fromJson(likes, token.getType());
    }

    /**
     * Stored under the key "msg"; getCode returns "" until this has been called.
     */
    public void saveCode(String code){
        editor.putString("msg",code);
        editor.apply();
    }

    public String getCode(){
        return sharedPreferences.getString("msg","");
    }
}
