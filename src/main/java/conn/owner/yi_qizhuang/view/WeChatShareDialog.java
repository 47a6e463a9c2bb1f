/*
 * Holds the state of one share while replies come in; nothing here shows or sends anything.
 * Callers store parsed reply beans and the strings taken from them through setters, and read back
 * the beans and image addresses through getters. The image view, display options and loading
 * listener are handed out together, matching the arguments Universal Image Loader's display calls
 * take.
 */
package conn.owner.yi_qizhuang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import conn.owner.yi_qizhuang.bean.Classical;
import conn.owner.yi_qizhuang.bean.CodeTwo;
import conn.owner.yi_qizhuang.bean.ProfileInfo;
import conn.owner.yi_qizhuang.bean.Promotion;
import conn.owner.yi_qizhuang.bean.ShareInfo;
import conn.owner.yi_qizhuang.util.BitmapUtil;

/**
 * What the share response handlers of this package collect for one share: the parsed reply,
 * the texts taken from it, and the thumbnail, which is loaded into an ImageView of its own and
 * kept as loadedBitmap once it arrives.
 */
public class WeChatShareDialog {
    /**
     * Made once in the constructor and not added to any layout here; callers get the same instance
     * on every call.
     */
    private ImageView imageView;
    /**
     * Initialised with the fields, before the constructor body runs, and given this instance;
     * getLoadingListener returns this same listener on every call.
     */
    private SimpleImageLoadingListener loadingListener = new BitmapLoadingListener(this);
    /**
     * The fields are declared in runs that each begin with a bean from the bean package, followed
     * by String fields. Setters store values as given, null included, and overwrite any earlier
     * value.
     */
    private Classical classical;
    private String classicalProjectName;
    private String faceImg;
    private CodeTwo codeTwo;
    private ProfileInfo profileInfo;
    private String companyName;
    private String logo;
    private String projectNum;
    private String projectImg;
    private String projectName;
    private String taskPhoto;
    private String decorationArea;
    private String houseType;
    private String decorationStyle;
    private Promotion promotion;
    private String promTitle;
    private String promImg;
    private String promContent;
    private ShareInfo shareInfo;
    private String shareProjectImg;
    private String taskName;
    private String shareProjectName;
    private Bitmap loadedBitmap;

    /**
     * Only the image view needs a Context; every other field except the listener stays null until
     * it is set.
     */
    public WeChatShareDialog(Context context) {
        imageView = new ImageView(context);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Fetched from BitmapUtil on every call; nothing is cached here.
     */
    public DisplayImageOptions getDisplayOptions() {
        return BitmapUtil.getIconOption();
    }

    public SimpleImageLoadingListener getLoadingListener() {
        return loadingListener;
    }

    /**
     * A bean and the strings drawn from it are set by separate calls, so nothing here keeps them
     * consistent; setting a new bean leaves the earlier strings in place until they are set too.
     */
    public void setClassical(Classical classical) {
        this.classical = classical;
    }

    public Classical getClassical() {
        return classical;
    }

    public void setClassicalProjectName(String classicalProjectName) {
        this.classicalProjectName = classicalProjectName;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }

    public String getFaceImg() {
        return faceImg;
    }

    public void setCodeTwo(CodeTwo codeTwo) {
        this.codeTwo = codeTwo;
    }

    public void setProfileInfo(ProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    public ProfileInfo getProfileInfo() {
        return profileInfo;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setProjectNum(String projectNum) {
        this.projectNum = projectNum;
    }

    public void setProjectImg(String projectImg) {
        this.projectImg = projectImg;
    }

    public String getProjectImg() {
        return projectImg;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setTaskPhoto(String taskPhoto) {
        this.taskPhoto = taskPhoto;
    }

    public String getTaskPhoto() {
        return taskPhoto;
    }

    public void setDecorationArea(String decorationArea) {
        this.decorationArea = decorationArea;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public void setDecorationStyle(String decorationStyle) {
        this.decorationStyle = decorationStyle;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromTitle(String promTitle) {
        this.promTitle = promTitle;
    }

    public void setPromImg(String promImg) {
        this.promImg = promImg;
    }

    public String getPromImg() {
        return promImg;
    }

    public void setPromContent(String promContent) {
        this.promContent = promContent;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareProjectImg(String shareProjectImg) {
        this.shareProjectImg = shareProjectImg;
    }

    public String getShareProjectImg() {
        return shareProjectImg;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setShareProjectName(String shareProjectName) {
        this.shareProjectName = shareProjectName;
    }

    /**
     * A later call replaces the earlier bitmap, so only the most recent thumbnail is held.
     */
    public void setLoadedBitmap(Bitmap loadedBitmap) {
        this.loadedBitmap = loadedBitmap;
    }
}
