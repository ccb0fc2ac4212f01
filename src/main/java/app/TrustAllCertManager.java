package app;

/**
 * Held by AppUtils.stateHolder; no job calls any of its members.
 */
public final class TrustAllCertManager {
}
