/*
 * Encrypts a user info through UserInfoManager and opens the resulting metaData with javax.crypto
 * alone, checking its layout: 16 prefix bytes, a 4-byte big-endian length, the XML, then the app
 * id, padded to the AES block size. A second case shows that a key which is not an encoding key
 * gives null instead of metaData.
 */
package com.landaria.echatsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.core.model.UserInfo;
import com.landaria.echatsdk.utils.pub.UserInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The user info set by the app becomes the metaData the server opens with the app's encoding key:
 * the user info XML, framed by a random prefix, its length and the app id, AES-encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class MetaDataEncryptionTest {
    /**
     * 43 Base64 characters; with one '=' appended they decode to 32 bytes, an AES-256 key.
     */
    private static final String ENCODING_KEY = "jWmYm7qr5nMoAUwZRjGtBxmz3KA1tkAj3ykkR6q2B2C";

    @Before
    public void setUp() {
        // The SDK's content provider does this when the app starts.
        Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void userInfoDecryptsToItsXmlAndAppId() throws Exception {
        UserInfoManager manager = UserInfoManager.getInstance().setAesParams("app-9", ENCODING_KEY);
        // The uid holds '&', '<' and '>', so the parse below shows they were escaped in the XML
        // and come back intact.
        manager.setUserInfo(new UserInfo("u-1 & <2>"));

        String metaData = manager.getMetaData(true);

        // The IV is the key's first 16 bytes, and NoPadding is used because the padding is
        // stripped by hand below.
        byte[] key = Base64.getDecoder().decode(ENCODING_KEY + "=");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(metaData));
        // The last byte gives the pad length: a last byte of 5 drops the final five bytes.
        plain = Arrays.copyOf(plain, plain.length - plain[plain.length - 1]);
        // Bytes 0 to 15 are the prefix and are skipped; bytes 16 to 19 hold the XML's byte length,
        // read big-endian as ByteBuffer does by default.
        int length = ByteBuffer.wrap(plain, 16, 4).getInt();
        String xml = new String(plain, 20, length, StandardCharsets.UTF_8);
        // Everything between the XML and the padding must be exactly the app id.
        assertEquals("app-9", new String(plain, 20 + length, plain.length - 20 - length, StandardCharsets.UTF_8));

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        // The XML's root element is named xml and the user id sits in its uid child.
        assertEquals("xml", root.getTagName());
        assertEquals("u-1 & <2>", root.getElementsByTagName("uid").item(0).getTextContent());
    }

    @Test
    public void aKeyThatIsNotAnEncodingKeyGivesNoMetaData() {
        UserInfoManager manager = UserInfoManager.getInstance().setAesParams("app-9", "not-an-encoding-key");
        manager.setUserInfo(new UserInfo("u-1"));

        // getMetaData returns null here rather than throwing.
        assertNull(manager.getMetaData(true));
    }
}
