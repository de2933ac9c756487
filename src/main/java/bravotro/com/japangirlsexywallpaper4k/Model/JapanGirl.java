/*
 * Holds one image record made of a database id and an image URL, and is Serializable so instances
 * can be written with Java serialization.
 */
package bravotro.com.japangirlsexywallpaper4k.Model;

import java.io.Serializable;

public class JapanGirl implements Serializable{
    private int mId;
    private String mUrlImage;

    /**
     * With this constructor mId keeps its default of 0.
     */
    public JapanGirl(String mUrlImage) {
        this.mUrlImage = mUrlImage;
    }

    public JapanGirl(int mId, String mUrlImage) {
        this.mId = mId;
        this.mUrlImage = mUrlImage;
    }

    public JapanGirl() {

    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmUrlImage() {
        return mUrlImage;
    }

    public void setmUrlImage(String mUrlImage) {
        this.mUrlImage = mUrlImage;
    }
}
