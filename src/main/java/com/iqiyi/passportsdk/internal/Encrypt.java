/*
 * Signs request parameters and wraps raw RSA. Both appendEncrypParams variants add qd_sg from
 * getQd_sg, order the parameters by key through a TreeMap, and join them as key=value pairs with
 * '&'. They then append qd_sc, the signature that Passport.getter().getQdsc returns for that
 * string. getVcodeUrl builds a URL and signs it through the string variant. encryptData and
 * decryptData apply RSA with no padding under a key built from a given modulus and exponent, and
 * carry data as unwrapped Base64; encrypt supplies the key from getRSAKey().
 */
package com.iqiyi.passportsdk.internal;

import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.velreren.basecore.utils.StringUtils;

public class Encrypt {

    /**
     * Rebuilds the URL with its query sorted by key plus qd_sg and qd_sc, e.g. "h/p?b=2&a=1"
     * becomes "h/p?a=1&b=2&qd_sg=…&qd_sc=…". With no '?', indexOfQ is -1, so the prefix is empty
     * and the whole string is parsed as the query.
     */
    public static String appendEncrypParams(String url) {

        String qd_sg = getQd_sg();

        int indexOfQ = url.indexOf('?');
        String urlWithoutQuery = url.substring(0, indexOfQ + 1);
        String query = url.substring(indexOfQ + 1, url.length());

        TreeMap<String, String> sortedParams = new TreeMap<String, String>();

        String kvs[] = query.split("&");
        for (int i = 0; i < kvs.length; i++) {
            int index = kvs[i].indexOf("=");
            int length = kvs[i].length();
            // Parts with no '=' or with nothing after it, such as "a" or "a=", are dropped; a
            // repeated key keeps its last value, and qd_sg put below replaces any qd_sg from the
            // URL.
            if (index == -1 || index + 1 >= length) {
                //not a real pair
                continue;
            }
            String key = kvs[i].substring(0, index);
            String value = kvs[i].substring(index + 1, length);
            sortedParams.put(key, value);
        }
        sortedParams.put("qd_sg", qd_sg);

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("&");
        }
        // Drops the trailing '&'; the builder is never empty because qd_sg is always in the map.
        String sigString = sb.deleteCharAt(sb.length() - 1).toString();
        // The signature is taken over StringUtils.decoding of the joined string, while the URL
        // built below carries the joined string unchanged.
        String qd_sc = Passport.getter().getQdsc(StringUtils.decoding(sigString));
        sb.setLength(0);
        sb.append(urlWithoutQuery).append(sigString).append("&qd_sc=").append(qd_sc);

        return sb.toString();
    }

    /**
     * Adds qd_sg to the caller's map, then appends each pair with a non-empty value to the list in
     * key order, followed by qd_sc signed over those same pairs; empty values are left out of
     * both.
     */
    public static void appendEncrypParams(TreeMap<String, String> sortedParams, List<NameValuePair> mNameValueList) {
        sortedParams.put("qd_sg", getQd_sg());
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) continue;
            sb.append(key).append("=").append(value).append("&");

            mNameValueList.add(new BasicNameValuePair(key, value));
        }

        // qd_sg always holds at least its three hyphens, so at least one pair is written and
        // deleteCharAt has a character to remove.
        String sigString = sb.deleteCharAt(sb.length() - 1).toString();
        String qd_sc = Passport.getter().getQdsc(sigString);
        mNameValueList.add(new BasicNameValuePair("qd_sc", qd_sc));
    }

    /**
     * Joins device id, app version name, current millis and user id with hyphens; with no login
     * response the user id is empty, so the value ends in '-', e.g. "d-8.1-<millis>-".
     */
    private static String getQd_sg() {
        String dev = Passport.getter().getQiyiId();
        String ver = Util.getVersionName(Passport.getApplicationContext());
        String tm = "" + System.currentTimeMillis();
        String uid = "";
        if (Passport.getCurrentUser().getLoginResponse() != null) {
            uid = Passport.getCurrentUser().getLoginResponse().getUserId();
        }

        return String.format("%s-%s-%s-%s", dev, ver, tm, uid);
    }

    /**
     * Builds accountHost() + "apis/register/vcode.action?" with a fixed 128x64 size, agent type,
     * platform code, timestamp, the given QC005 and static as 1 or 0, then signs it; the '?' gives
     * the string variant its split point.
     */
    public static String getVcodeUrl(String mQC005, boolean isStatic) {
        StringBuilder sb = new StringBuilder(PassportUtil.accountHost() + "apis/register/vcode.action?");
        sb.append("width=128");
        sb.append("&height=64");
        sb.append("&agenttype=" + Passport.getter().getAgentType());
        sb.append("&ptid=" + Passport.getter().getPlatformCode());
        sb.append("&timestamp=" + System.currentTimeMillis());
        sb.append("&QC005=" + mQC005);
        sb.append("&static=" + (isStatic ? "1" : "0"));

        return appendEncrypParams(sb.toString());
    }

    /**
     * StringUtils.encoding of the IMEI followed by a random 0–999999 with no zero padding, so the
     * suffix is one to six digits and changes on every call.
     */
    public static String getQC005() {
        String uuid = StringUtils.encoding(Passport.getter().getIMEI());
        Random random = new Random();
        return uuid + random.nextInt(1000000);
    }

    /**
     * Returns unwrapped Base64 of the UTF-8 bytes run through RSA with no padding under a private
     * key built from modulo and number; each checked exception caught below is printed and null is
     * returned.
     */
    public static String encryptData(String data, BigInteger modulo, BigInteger number) {
        String result = null;
        try {
            byte[] dataToEncrypt = data.getBytes("UTF-8");
            RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulo, number);

            KeyFactory fact = KeyFactory.getInstance("RSA");

            PrivateKey privateKey = fact.generatePrivate(rsaPrivateKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            byte[] encryptedData = cipher.doFinal(dataToEncrypt);
            result = new String(Base64.encode(encryptedData, Base64.NO_WRAP), "UTF8");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses encryptData: Base64-decodes the input, runs it through RSA with no padding under a
     * public key from modulo and number, and reads the bytes as UTF-8; returns null on each caught
     * exception.
     */
    public static String decryptData(String dataString, BigInteger modulo, BigInteger number) {
        String result = null;
        try {
            byte[] data = Base64.decode(dataString.getBytes("UTF-8"), Base64.NO_WRAP);

            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulo, number);

            KeyFactory fact = KeyFactory.getInstance("RSA");

            PublicKey publicKey = fact.generatePublic(rsaPublicKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] descryptedData = cipher.doFinal(data);
            result = new String(descryptedData, "UTF8");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns "" for null or empty input and when encryptData yields null; modulus and exponent
     * strings are parsed as decimal by the BigInteger constructor.
     */
    public static String encrypt(String data) {
        String encryptData = "";
        if (!TextUtils.isEmpty(data)) {
            BigInteger modulus = new BigInteger(Passport.getter().getRSAKey().modulus);
            BigInteger exponent = new BigInteger(Passport.getter().getRSAKey().exponent);
            encryptData = encryptData(data, modulus, exponent);
            if (TextUtils.isEmpty(encryptData)) {
                encryptData = "";
            }
        }
        return encryptData;
    }

}
