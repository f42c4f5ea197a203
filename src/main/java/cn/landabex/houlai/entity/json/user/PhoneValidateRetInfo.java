/*
 * Holds the validate key from the reply as sent; it stays null if absent.
 */
package cn.landabex.houlai.entity.json.user;

/**
 * Reply of phone/validate.
 */
public class PhoneValidateRetInfo {

    private String validate_key;

    public String getValidate_key() {
        return validate_key;
    }

    public void setValidate_key(String validate_key) {
        this.validate_key = validate_key;
    }
}
