/*
 * Profile of the signed-in account, persisted with Java serialization to a private file named
 * ACCOUNT in the app's files directory. saveUser replaces that file, getUser reads it back and
 * logout deletes it; isLogin then tells whether a stored uid exists. Because getUser never returns
 * null, callers get an empty User when nothing is stored or the file can't be read.
 */
package org.brisarex.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.brisarex.util.logger.L;

public class User implements Serializable {

    /**
     * Fixed so files written earlier still deserialize after compatible field changes; altering it
     * makes old files unreadable, and getUser then falls back to an empty, logged-out User.
     */
    public static final long serialVersionUID = -6938552333362522975L;
    public static final String ACCOUNT = "ACCOUNT";
    public String uid;
    public String name;
    public String mobile;
    public String photo;
    public String sex;
    public String bgUrl;
    public int type;
    public String email;
    public String shopId;
    public int applyStatus;
    public int agent;
    public String agentId;

    public static User getUser(Context context) {
        User user = null;
        if (new File(context.getFilesDir(), ACCOUNT).exists()) {
            try (ObjectInputStream accountFile = new ObjectInputStream(context.openFileInput(ACCOUNT))) {
                // Any failure, including a ClassNotFoundException or a stream written by an
                // incompatible class, is only logged and leaves user null.
                user = (User) accountFile.readObject();
            } catch (Exception e) {
                L.error(e, e.getMessage());
            }
        }
        return user == null ? new User() : user;
    }

    /**
     * Deleting the file is enough to log out, since getUser then returns a User without uid.
     */
    public static void logout(Context context) {
        File accountFile = new File(context.getFilesDir(), ACCOUNT);
        if (accountFile.exists()) {
            accountFile.delete();
        }
    }

    public static void saveUser(Context context, User userInfo) {
        File accountFile = new File(context.getFilesDir(), ACCOUNT);
        // The old file is removed first; if opening or writing then fails, nothing readable
        // remains and the next getUser returns an empty, logged-out User.
        if (accountFile.exists()) {
            accountFile.delete();
        }
        try {
            ObjectOutputStream accountOutputFile = new ObjectOutputStream(context.openFileOutput(ACCOUNT, Context.MODE_PRIVATE));
            accountOutputFile.writeObject(userInfo);
            accountOutputFile.close();
        } catch (IOException e) {
            L.error(e, e.getMessage());
        }
    }

    public int getAgent() {
        return agent;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Login state rests only on uid: null or "" means logged out, which is the case for the empty
     * User getUser returns on failure.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(uid);
    }



}
