package com.dorvatia.love.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A named StringValidate check together with its arguments and expected result.
 */
public class ValidationRule<T> {

    //rule name
    public String name;

    //rule value
    public T value;

    //rule parameters
    public List<Object> args;

    //what to expect form the
    //rule execution
    public boolean expected = true;


    public ValidationRule() {
        args = new ArrayList<Object>(3);
    }

    /**
     * Only name, args and expected reach StringValidate.validate; value is never passed to the
     * check.
     */
    public ValidationRule(String methodName, Object... params) {
        this.name = methodName;
        args = new ArrayList<Object>(params.length);
        for (int i = 0; i < params.length; i++) {
            args.add(params[i]);
        }
    }

    public ValidationRule(String name, T value, Object... params) {
        this(name, params);
        this.value = value;
    }

    public ValidationRule(boolean expected, String name, T value, Object... params) {
        this(name, value, params);
        this.expected = expected;
    }

    /**
     * Returns a new array on each call, in the order the params were given.
     */
    public Object[] getArgs() {
        return args.toArray();
    }
}
