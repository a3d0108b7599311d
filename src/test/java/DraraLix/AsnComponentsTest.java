package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import org.junit.jupiter.api.Test;

class AsnComponentsTest {
    private static final HexFormat HEX = HexFormat.of();

    private static byte[] encode(AsnWriter element) {
        AsnEncoder encoder = new AsnEncoder();
        element.writeTo(encoder);
        return encoder.toByteArray();
    }

    /** Feeds the bytes one more at a time; the element completes with the last. */
    private static int feedBytewise(AsnWriter element, byte[] der) {
        int pos = 0;
        for (int n = 1; n <= der.length; n++) {
            pos = element.decode(Arrays.copyOf(der, n), pos);
            assertEquals(n == der.length, element.complete);
        }
        return pos;
    }

    private static AsnWriter element(int tag, String content) {
        AsnWriter element = new AsnWriter();
        element.tag = tag;
        element.data = HEX.parseHex(content);
        return element;
    }

    // PKCS#8, PKCS#1 and SubjectPublicKeyInfo bytes the JDK made are read and written back alike.
    @Test
    void readsAndRewritesTheRsaKeysTheJdkMakes() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) pair.getPrivate();

        AsnWriter pkcs8 = new AsnWriter();
        pkcs8.decode(key.getEncoded(), 0);
        IntegerPayload version = new IntegerPayload();
        AsnSequence algorithm = new AsnSequence();
        AsnWriter pkcs1 = new AsnWriter();
        pkcs1.decode(pkcs8.data, algorithm.decode(pkcs8.data, version.decode(pkcs8.data, 0)));
        assertEquals(0, version.value);
        assertEquals("1.2.840.113549.1.1.1", algorithm.algorithm.oid);

        RecordMessage rsa = new RecordMessage();
        rsa.decode(pkcs1.data, 0);
        assertTrue(rsa.complete);
        assertEquals(key.getModulus(), new BigInteger(rsa.secondField.data));
        assertEquals(key.getCrtCoefficient(), new BigInteger(rsa.ninthField.data));
        assertArrayEquals(pkcs1.data, encode(rsa));

        // A multi-prime key's otherPrimeInfos is an untagged SEQUENCE after the nine fields.
        rsa.optionalFlagField.setPresent(true);
        rsa.optionalFlagField.data = HEX.parseHex("3009020103020101020102");
        byte[] multi = encode(rsa);
        assertTrue(HEX.formatHex(multi).endsWith("300b3009020103020101020102"));
        RecordMessage multiBack = new RecordMessage();
        assertEquals(multi.length, multiBack.decode(multi, 0));
        assertArrayEquals(rsa.optionalFlagField.data, multiBack.optionalFlagField.data);
        // Fed in pieces it waits for otherPrimeInfos; a SEQUENCE after the record is not its own.
        multiBack = new RecordMessage();
        assertEquals(multi.length, feedBytewise(multiBack, multi));
        assertArrayEquals(rsa.optionalFlagField.data, multiBack.optionalFlagField.data);
        RecordMessage followed = new RecordMessage();
        assertEquals(pkcs1.data.length, followed.decode(HEX.parseHex(HEX.formatHex(pkcs1.data) + "3000"), 0));
        assertFalse(followed.optionalFlagField.isPresent());

        byte[] spki = pair.getPublic().getEncoded();
        AsnWriter outer = new AsnWriter();
        outer.decode(spki, 0);
        AsnSequence keyAlgorithm = new AsnSequence();
        ByteArrayPayload bits = new ByteArrayPayload();
        bits.decode(outer.data, keyAlgorithm.decode(outer.data, 0));
        AsnEncoder encoder = new AsnEncoder();
        keyAlgorithm.writeTo(encoder);
        bits.writeTo(encoder);
        encoder.wrap(48);
        assertArrayEquals(spki, encoder.toByteArray());
    }

    private static byte[] oaepParams(String hash) throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("OAEP");
        params.init(new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), PSource.PSpecified.DEFAULT));
        return params.getEncoded();
    }

    @Test
    void hashAlgorithmSequenceLeavesOutTheSha1Defaults() throws Exception {
        byte[] sha256 = oaepParams("SHA-256");
        HashAlgorithmSequence params = new HashAlgorithmSequence();
        params.decode(sha256, 0);
        assertEquals("2.16.840.1.101.3.4.2.1", params.maskGenAlgorithm.hashParameter.algorithm.oid);
        assertArrayEquals(sha256, encode(params));

        // The JDK writes [0] and [1] for SHA-1 too; writeTo keeps only [2], the last 17 bytes.
        byte[] sha1 = oaepParams("SHA-1");
        params = new HashAlgorithmSequence();
        params.decode(sha1, 0);
        assertEquals("3011" + HEX.formatHex(sha1, sha1.length - 17, sha1.length), HEX.formatHex(encode(params)));
        // Left at its defaults, the source is the JDK's [2] too: id-pSpecified with an empty OCTET STRING.
        assertArrayEquals(encode(params), encode(new HashAlgorithmSequence()));
    }

    @Test
    void lengthsTakeTheShortFormBelow128AndTheLongFormFrom128() {
        String[] headers = {"037f", "038180", "0382012c"};
        int[] sizes = {127, 128, 300};
        for (int i = 0; i < sizes.length; i++) {
            byte[] value = new byte[sizes[i]];
            byte[] der = encode(new ByteArrayPayload(value));
            assertEquals(headers[i], HEX.formatHex(der, 0, headers[i].length() / 2));
            ByteArrayPayload back = new ByteArrayPayload();
            assertEquals(der.length, back.decode(der, 0));
            assertArrayEquals(value, back.data);
        }

        BinaryRecord record = new BinaryRecord();
        record.name = "ab";
        record.data = HEX.parseHex("0001");
        assertEquals("300a30040c026162030200" + "01", HEX.formatHex(encode(record)));
    }

    @Test
    void compositeDecoderResumesAsBytesArriveAndEndsIndefiniteLengthAtTwoZeroBytes() {
        ContentInfoSequence infos = new ContentInfoSequence();
        ContentInfo data = new ContentInfo();
        data.algorithm.oid = "1.2.840.113549.1.7.1";
        data.parameters = element(0xA0, "0403616263");
        ContentInfo empty = new ContentInfo();
        empty.algorithm.oid = "1.2.840.113549.1.7.1";
        infos.addChild(data);
        infos.addChild(empty);
        byte[] der = encode(infos);

        ContentInfoSequence back = new ContentInfoSequence();
        assertEquals(der.length, feedBytewise(back, der));
        assertEquals(2, back.childCount());
        assertArrayEquals(der, encode(back));

        byte[] indefinite = HEX.parseHex("3080" + HEX.formatHex(der, 2, der.length) + "0000");
        back = new ContentInfoSequence();
        assertEquals(indefinite.length, feedBytewise(back, indefinite));
        assertEquals(2, back.childCount());

        // An empty SEQUENCE ends before any child, and reads nothing of what follows it.
        for (String none : new String[] {"3000", "30800000"}) {
            back = new ContentInfoSequence();
            assertEquals(none.length() / 2, back.decode(HEX.parseHex(none + "3000"), 0));
            assertTrue(back.complete);
            assertEquals(0, back.childCount());
        }
    }

    @Test
    void integerPayloadSignExtendsAndHoldsAtMostFourBytes() {
        IntegerPayload number = new IntegerPayload();
        number.value = -129;
        assertEquals("0202ff7f", HEX.formatHex(encode(number)));
        IntegerPayload back = new IntegerPayload();
        back.decode(HEX.parseHex("0202ff7f"), 0);
        assertEquals(-129, back.value);

        AmfException e = assertThrows(AmfException.class, () -> new IntegerPayload().decode(HEX.parseHex("02050100000000"), 0));
        assertEquals(446, e.getCode());
    }

    @Test
    void encodingRefusesBadBitStringsAndChildrenOtherThanContentInfo() {
        assertEquals(445, assertThrows(AmfException.class, () -> encode(new ByteArrayPayload(new byte[] {8}))).getCode());
        ContentInfoSequence infos = new ContentInfoSequence();
        infos.addChild(element(4, "00"));
        assertEquals(222, assertThrows(AmfException.class, () -> encode(infos)).getCode());
    }

    @Test
    void optionalAndAlternativeFieldsAreFoundOnDecode() {
        TaggedSegmentCodec codec = new TaggedSegmentCodec(new ElementDefinition(element(2, "00"), element(0x31, ""), element(48, "0500")));
        codec.body.tag = 4;
        codec.body.data = HEX.parseHex("0102");
        codec.secondOptional.setPresent(true);
        codec.secondOptional.data = HEX.parseHex("0400");
        byte[] der = encode(codec);
        TaggedSegmentCodec segment = new TaggedSegmentCodec();
        assertEquals(der.length, feedBytewise(segment, der));
        assertFalse(segment.firstOptional.isPresent());
        assertTrue(segment.secondOptional.isPresent());
        assertArrayEquals(der, encode(segment));

        // Version 2 writes the beta section in place of alpha.
        AuthPacket packet = new AuthPacket();
        packet.keyHeader.type = 2;
        packet.alphaSection.data = HEX.parseHex("0500");
        packet.betaSection.data = HEX.parseHex("0a0b");
        packet.gammaSection.algorithm.oid = "1.2.840.113549.1.1.7";
        packet.deltaSection.data = HEX.parseHex("cafe");
        AuthPacket back = new AuthPacket();
        back.decode(encode(packet), 0);
        assertTrue(back.complete);
        assertNull(back.alphaSection.data);
        assertArrayEquals(packet.betaSection.data, back.betaSection.data);
        assertEquals(packet.gammaSection.algorithm.oid, back.gammaSection.algorithm.oid);
        assertArrayEquals(packet.deltaSection.data, back.deltaSection.data);
    }
}
