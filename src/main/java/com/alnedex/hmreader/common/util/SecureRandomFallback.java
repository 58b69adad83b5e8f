package com.alnedex.hmreader.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * SHA1PRNG for AesCrypto where the platform has none: once seeded, the same seed gives the same
 * bytes. Each block is SHA-1 of the state and a block counter; without a seed it seeds itself.
 */
public final class SecureRandomFallback extends SecureRandomSpi {

    private final MessageDigest digest;
    private byte[] state;
    private long counter;
    private byte[] block;
    private int blockPos;

    public SecureRandomFallback() {
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected synchronized void engineSetSeed(byte[] seed) {
        if (state != null) {
            digest.update(state);
        }
        state = digest.digest(seed);
        counter = 0;
        block = null;
    }

    @Override
    protected synchronized void engineNextBytes(byte[] bytes) {
        if (state == null) {
            engineSetSeed(new SecureRandom().generateSeed(20));
        }
        for (int i = 0; i < bytes.length; i++) {
            if (block == null || blockPos == block.length) {
                digest.update(state);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    digest.update((byte) (counter >>> shift));
                }
                counter++;
                block = digest.digest();
                blockPos = 0;
            }
            bytes[i] = block[blockPos++];
        }
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        return new SecureRandom().generateSeed(numBytes);
    }
}
