/*
 * Holds one feed category, with optional nested sub-categories of the same type, whose fields map
 * to JSON keys through Gson annotations and which travels between Android components as a
 * Parcelable. The mSubCategoryPos field picks one sub-category, and the selection getters return
 * that child's values. They fall back to this item's own values when the list is empty, the index
 * is out of range or the entry is null. Equality and hashing depend only on category.
 */
package com.ss.android.application.article.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.DoubleTapTipManager;

import java.util.List;

public class CategoryItem extends ChannelBase implements Parcelable {
    @SerializedName("category")
    public String category;

    public String getCategory() {
        return category;
    }
    public String getName() {
        return name;
    }
    public String getListStyle() {
        return list_style;
    }
    @SerializedName("default_add")
    public boolean default_add;
    @SerializedName("list_style")
    public String list_style = "default";
    @SerializedName("name")
    public String name;
    @SerializedName("video_player_mode")
    public String video_player_mode = "default";
    @SerializedName("config_mark")
    public String config_mark = "general";
    @SerializedName("web_url")
    public String web_url;
    @SerializedName("category_parameter")
    public String category_parameter;
    @SerializedName("showIndicator")
    private boolean showIndicator = false;
    @SerializedName("tip_new")
    public int tip_new;
    @SerializedName("config_extra")
    public CategoryConfigExtra configExtra;
    @SerializedName("sub_categories")
    public List<CategoryItem> subCategoryList;
    /**
     * A value of -1 means no sub-category is selected. This field is not written to the Parcel, so
     * an unparceled copy starts again at -1.
     */
    public int mSubCategoryPos = -1;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means inserting
     * it at the same position in both methods. Sub-categories are rebuilt recursively through
     * CREATOR.
     */
    protected CategoryItem(Parcel in) {
        category = in.readString();
        category_parameter = in.readString();
        default_add = in.readByte() != 0;
        list_style = in.readString();
        name = in.readString();
        tip_new = in.readInt();
        web_url = in.readString();
        video_player_mode = in.readString();
        config_mark = in.readString();
        showIndicator = in.readByte() != 0;
        configExtra = in.readParcelable(CategoryConfigExtra.class.getClassLoader());
        subCategoryList = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    /**
     * Only these four fields are set. video_player_mode and config_mark keep their initial values,
     * while list_style's initial value is replaced by the argument.
     */
    public CategoryItem(String mCategory, String mName, String mUrl, String listStyle) {
        category = mCategory;
        name = mName;
        web_url = mUrl;
        list_style = listStyle;
    }

    public void setShowIndicator(boolean bIndicator) {
        showIndicator = bIndicator;
    }

    public boolean getShowIndicator() {
        return showIndicator;
    }

    public CategoryItem(String mCategory, String mName) {
        // Passes empty strings, so list_style becomes "" here rather than keeping "default".
        this(mCategory, mName, "", "");
    }

    /**
     * Shared instance whose category is the empty string, so any other item with category ""
     * compares equal to it.
     */
    public static final CategoryItem EMPTY = new CategoryItem("", "");

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CategoryItem)) {
            return false;
        }

        // Compares only category, consistent with hashCode, so two items with different names but
        // the same category are equal.
        return ((CategoryItem) o).category.equals(category);
    }

    @Override
    public int hashCode() {
        return category == null ? 0 : category.hashCode();
    }

    public boolean isTipNew() {
        // Any count of 1 or more, for example 3, marks the item as new; 0 or a negative value does
        // not.
        return tip_new >= 1;
    }

    public boolean isDoubleTapToDiggEnabled() {
        // Needs the global switch on, a non-null configExtra and its flag set; a null configExtra
        // yields false.
        return DoubleTapTipManager.getInstance().isEnabled() && configExtra != null &&
                configExtra.enableDoubleTapToDigg;
    }

    @Override
    public String toString() {
        // channelType is inherited from ChannelBase.
        return "BuzzTopicCategoryDataItem{" +
                "category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", default_add='" + default_add + '\'' +
                ", channelType=" + channelType +
                '}';
    }

    private static final String VIDEO_PLAYER_MODE_LIVE_VIDEO = "live_video";

    public boolean isLiveVideo() {
        // Calling equals on the constant makes a null video_player_mode return false instead of
        // throwing.
        return VIDEO_PLAYER_MODE_LIVE_VIDEO.equals(video_player_mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order the Parcel constructor relies on.
        dest.writeString(category);
        dest.writeString(category_parameter);
        dest.writeByte((byte) (default_add ? 1 : 0));
        dest.writeString(list_style);
        dest.writeString(name);
        dest.writeInt(tip_new);
        dest.writeString(web_url);
        dest.writeString(video_player_mode);
        dest.writeString(config_mark);
        dest.writeByte((byte) (showIndicator ? 1 : 0));
        dest.writeParcelable(configExtra, flags);
        dest.writeTypedList(subCategoryList);
    }

    // Falls back to this item's own category when no valid sub-category is selected.
    public String getSelectedCategory() {
        if(subCategoryList==null || subCategoryList.size()<1) {
            return category;
        }
        // For example, with three sub-categories, position 1 returns the second child's category,
        // while -1 (unselected) or 3 returns this item's own category.
        if(mSubCategoryPos>=0 && mSubCategoryPos<subCategoryList.size()) {
            final CategoryItem selectedSubCategory = subCategoryList.get(mSubCategoryPos);
            return selectedSubCategory==null ? category : selectedSubCategory.category;
        } else {
            return category;
        }
    }

    // Falls back to this item's own name when no valid sub-category is selected.
    public String getSelectedName() {
        if(subCategoryList==null || subCategoryList.size()<1) {
            return name;
        }
        if(mSubCategoryPos>=0 && mSubCategoryPos<subCategoryList.size()) {
            final CategoryItem selectedSubCategory = subCategoryList.get(mSubCategoryPos);
            return selectedSubCategory==null ? name : selectedSubCategory.name;
        } else {
            return name;
        }
    }

    /**
     * Uses the given position instead of mSubCategoryPos. For example, with two sub-categories,
     * position 5 or -2 returns this item's own category.
     */
    public String getCategoryAt(int position) {
        if(subCategoryList==null || subCategoryList.size()<=0 ||
                position<0 || subCategoryList.size()<=position) {
            return  category;
        }
        final CategoryItem subCategory = subCategoryList.get(position);
        return subCategory==null? category : subCategory.category;
    }
}
