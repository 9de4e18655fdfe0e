/*
 * Describes one photo: its original path, its thumbnail paths, a creation time and a section
 * number. It also carries list-display state such as selection, title, header and rotation. Only
 * the six path and time strings and the section number cross a Parcel. clone makes a shallow copy
 * that keeps every field.
 */
package com.velvara.nas_phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoBean implements Parcelable,Cloneable{
     public String bigThumb;
    public String createTime;
    public String middleThumb;
    public String originalPath;
    public String smallThumb;
    public String xlThumb;
    /**
     * Integer group index. Apart from the six strings, it is the only field that writeToParcel
     * carries, and clone copies it.
     */
    private int section;
    private AlbumList albumList;
    public String name;
    public String size;
    public String handle_date;
    /**
     * This flag and every field after it are not parceled. A PhotoBean rebuilt from a Parcel has
     * these at false, null or 0, for example isSelected false and curRotation 0.
     */
    public boolean isSelected;
    private boolean isNormalPhoto;
    private boolean isTitle;
    private  boolean isHeader;

    /** 图片当前的旋转角度
     * */
    public int curRotation=0;
    
    public boolean isNormalPhoto() {
        return isNormalPhoto;
    }

    public void setNormalPhoto(boolean normalPhoto) {
        isNormalPhoto = normalPhoto;
    }

    public AlbumList getAlbumList() {
        return albumList;
    }

    public void setAlbumList(AlbumList albumList) {
        this.albumList = albumList;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }



    /**
     * Must read in the same order writeToParcel writes: bigThumb, createTime, middleThumb,
     * originalPath, smallThumb, xlThumb, section. Changing one side without the other would put
     * each value into the wrong field. name, size, handle_date and albumList stay null here.
     */
    protected PhotoBean(Parcel in) {
        bigThumb = in.readString();
        createTime = in.readString();
        middleThumb = in.readString();
        originalPath = in.readString();
        smallThumb = in.readString();
        xlThumb = in.readString();
        section=in.readInt();
    }

    public PhotoBean() {
        
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };

    /**
     * xlThumb is set to originalPath, so getXlThumb returns the original path for objects built
     * this way. For example, originalPath "a.jpg" gives xlThumb "a.jpg", while bigThumb,
     * middleThumb and smallThumb stay null.
     */
    public PhotoBean(String originalPath, String name, String size, String handle_date) {
        this.originalPath = originalPath;
        this.name = name;
        this.size = size;
        this.handle_date = handle_date;
        this.xlThumb=originalPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public PhotoBean(String bigThumb, String createTime, String middleThumb, String originalPath, String smallThumb, String xlThumb) {
        this.bigThumb = bigThumb;
        this.createTime = createTime;
        this.middleThumb = middleThumb;
        this.originalPath = originalPath;
        this.smallThumb = smallThumb;
        this.xlThumb = xlThumb;
    }

    public String getHandle_date() {
        return handle_date;
    }

    public void setHandle_date(String handle_date) {
        this.handle_date = handle_date;
    }

    /**
     * super.clone is allowed because the class implements Cloneable. It already copies every field
     * shallowly, including name, isSelected, albumList and curRotation. The assignments below then
     * store the same values again. The copy shares the same String and AlbumList objects, so
     * changing a field of the shared AlbumList is visible from both beans. The catch branch would
     * leave bean null.
     */
    @Override
    public PhotoBean clone(){
        PhotoBean bean=null;
        try {
            bean = (PhotoBean) super.clone();
            bean.bigThumb=this.bigThumb;
            bean.createTime=this.createTime;
            bean.middleThumb=this.middleThumb;
            bean.originalPath=this.originalPath;
            bean.smallThumb=this.smallThumb;
            bean.xlThumb=this.xlThumb;
            bean.section=this.section;
            bean.size=this.size;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bean;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings and then section. PhotoBean(Parcel) depends on this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bigThumb);
        dest.writeString(createTime);
        dest.writeString(middleThumb);
        dest.writeString(originalPath);
        dest.writeString(smallThumb);
        dest.writeString(xlThumb);
        dest.writeInt(section);
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public void setBigThumb(String bigThumb) {
        this.bigThumb = bigThumb;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMiddleThumb() {
        return middleThumb;
    }

    public void setMiddleThumb(String middleThumb) {
        this.middleThumb = middleThumb;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getSmallThumb() {
        return smallThumb;
    }

    public void setSmallThumb(String smallThumb) {
        this.smallThumb = smallThumb;
    }

    public String getXlThumb() {
        return xlThumb;
    }

    public void setXlThumb(String xlThumb) {
        this.xlThumb = xlThumb;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
