/*
 * Checks that CacheKeyHasher gives the same int for equal arguments and a different one when the
 * key or the folder flag changes. It also pins KeyUtil.digest, the step the hash is built on, to a
 * fixed output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CacheKeyHasherTest {

    @Test
    public void sameKeysGiveSameHashAndFolderFlagGivesAnother() {
        CacheKeyStrategy hasher = new CacheKeyHasher();
        int fileKey = hasher.hashKey("video_1", "tmp", false);
        assertEquals(fileKey, hasher.hashKey("video_1", "tmp", false));
        // A file key is expected to be String.hashCode of the digest of the key, the letter p and
        // the second argument joined, here "video_1" + "p" + "tmp".
        assertEquals(KeyUtil.digest("video_1ptmp").hashCode(), fileKey);
        // Any change to the digest, including its letter case, fails here first.
        assertEquals("c4ca4238a0b923820dcc509a6f75849b", KeyUtil.digest("1"));
        assertNotEquals(fileKey, hasher.hashKey("video_1", "tmp", true));
        assertNotEquals(fileKey, hasher.hashKey("video_2", "tmp", false));
    }
}
