/*
 * Holds one survey option, its text, an int selection flag and an item ID, all package-private
 * with plain accessors.
 */
package com.galnorix.schoolink.bean;

/**
 * 问卷调查问题选项
 *
 */

public class SurveyOption {
    /** 选项名称 */
    String OptionText;
    /** 是否选中	0:未选中 1:选中 */
    int Checked;
    /** 选项ID */
    int ItemID;

    public String getOptionText() {
        return OptionText;
    }

    public void setOptionText(String optionText) {
        OptionText = optionText;
    }

    public int getChecked() {
        return Checked;
    }

    /**
     * setChecked takes any int; the flag is not limited to 0 and 1 here.
     */
    public void setChecked(int checked) {
        Checked = checked;
    }

    public int getItemID() {
        return ItemID;
    }

    public void setItemID(int itemID) {
        ItemID = itemID;
    }
}
