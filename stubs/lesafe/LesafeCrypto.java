package lesafe;

/**
 * Stand-in for the Lesafe private-space crypto library of the vendor's devices. The page warms it
 * up before any encrypted album is opened; with no private space here there is nothing to prepare.
 */
public final class LesafeCrypto {
    private LesafeCrypto() {
    }

    public static void warmUp() {
    }
}
