/*
 * Static helpers that run double arithmetic and rounding through BigDecimal values built from each
 * double's shortest decimal string, then convert the result back.
 */
package com.elvelin.yhj.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算：用 BigDecimal 做精确的加、减、乘，避免 double 的误差（如 0.1 + 0.2）
 */
public class MathUnit {

    /**
     * 加法，如 add(0.1, 0.2) 得 0.3
     */
    public static double add(double v1, double v2) {
        // Double.toString gives 0.1 for 0.1, whereas new BigDecimal(0.1) would keep the binary
        // error 0.1000000000000000055..., and the sum would carry it.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 减法，如 sub(1.0, 0.9) 得 0.1
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 乘法，如 mul(19.99, 3) 得 59.97
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 保留 scale 位小数（四舍五入），不足补 0，如 addZero(5, 2) 得 "5.00"，addZero(2.345, 2) 得 "2.35"
     */
    public static String addZero(double v, int scale) {
        BigDecimal b = new BigDecimal(Double.toString(v));
        // toPlainString avoids exponent form: 1.0E7 with scale 2 prints 10000000.00. NaN or
        // infinity makes the BigDecimal constructor throw NumberFormatException.
        return b.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
