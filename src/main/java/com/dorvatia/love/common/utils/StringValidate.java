package com.dorvatia.love.common.utils;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Pattern;

/**
 * String validation helpers. The validate methods look up a check of this
 * class by its name and invoke it by reflection with the given arguments.
 */
public class StringValidate implements Serializable {

    /**
     * Null and whitespace-only strings both count as empty.
     */
    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }
        if (TextUtils.isEmpty(value.trim())) {
            return true;
        }

        return false;
    }

    /**
     * Only ASCII '0' to '9' count; null and "" give false.
     */
    public static boolean firstCharIsNumber(String value) {
        if (value == null || value.length() < 1) {
            return false;
        }
        char begin = value.charAt(0);
        if (begin < '0' || begin > '9') {
            return false;
        }

        return true;
    }

    /**
     * Checks the length of the string measured in gb2312 bytes.
     */
    public static boolean validateLength(String value, Integer length, Integer mode) {
        // Encoding as gb2312 and reading back as iso-8859-1 yields one char per byte, so length
        // counts bytes: "中a" is 3. Both bounds are inclusive; null throws inside the try and gives
        // false.
        try {
            value = new String(value.getBytes("gb2312"), "iso-8859-1");
        } catch (Exception x) {
        }
        return value != null && value.length() >= length && value.length() <= mode;
    }

    /**
     * Validation of ASCII letters and digits
     */
    public static boolean lettersAndNumbers(String value) {
        // "" passes, since the loop never runs; null fails.
        if (value != null) {
            for (char c : value.toCharArray()) {
                if (c < '0' || c > '9') {
                    if (c < 'a' || c > 'z') {
                        if (c < 'A' || c > 'Z') {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean chineseAndLetterAndNumber(String value) {
        // Also allows '_' and '-'; "" fails because of '+'.
        return Pattern.matches("^[\\u4e00-\\u9fa5_\\-A-Za-z0-9]+$", value);
    }

    public static boolean chineseAndLetterAndNumberWithoutBar(String value) {
        return Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9]+$", value);
    }

    public static boolean isChinese(String value) {
        return Pattern.matches("^[\\u4e00-\\u9fa5]+$", value);
    }

    /**
     * This method will find and invoke the method which is named in the
     * first parameter with the parameters that are given.
     *
     * @param methodName if this method is found the method is executed
     * @param values     parameters for the method
     * @return value of executed method, false if it could not be invoked
     */
    public static boolean validate(String methodName, Object... values) {
        try {
            // Types come from the runtime classes, so a check is found only if it declares exactly
            // those, e.g. Integer not int; a null argument throws out of this method.
            Class[] parameters = new Class[values.length];
            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = values[i].getClass();
            }
            return (Boolean) StringValidate.class.getMethod(methodName, parameters).invoke(StringValidate.class, values);
        } catch (NoSuchMethodException x) {
            x.printStackTrace();
        } catch (InvocationTargetException x) {
            x.printStackTrace();
        } catch (IllegalAccessException x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * This method is contingent on the fact that the name is a method name
     * and the value are the parameters passed into that method.  Reflection
     * is used to call the method.  The expected value denotes what the method
     * is supposed to return.  If the expected and returned values match the
     * return value is true otherwise it is false
     */
    public static boolean validate(ValidationRule validationRule) {
        // A check that cannot be found or invoked gives false, which counts as a match when
        // expected is false.
        if (validationRule != null) {
            return validate(validationRule.name, validationRule.getArgs()) == validationRule.expected;
        }
        return false;
    }

    /**
     * 验证手机号码
     */
    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) return false;

        return phone.matches("^1[3-9][0-9]{9}$");
    }

    /**
     * 验证QQ号码
     */
    public static boolean isQQNumber(String qq) {
        if (TextUtils.isEmpty(qq)) return false;

        // Five to fifteen digits, no leading zero.
        return qq.matches("^[1-9][0-9]{4,14}$");
    }

    /**
     * 验证微信
     */
    public static boolean isWechat(String weChat) {

        return Pattern.matches("^[_\\-A-Za-z0-9]{6,20}$", weChat);
    }

    /**
     * 验证是否为纯数字
     */
    public static boolean isNumeric(String id) {

        // An empty id counts as numeric; null throws.
        if (id.matches("\\d*")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isStartWithKgopen(String id) {

        if(id.matches("^kgopen.*$")) {
            return true;
        }else {
            return false;
        }

    }

}
