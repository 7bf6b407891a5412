/*
 * Holds the settings for CRL-based certificate validation: the CRL cache location and whether the
 * cache is used, the initial policy flags and policy set, the MPKI flag, and a growing set of
 * trust anchors. Each constructor sets up the cache and passes an address and port to
 * ValidateParameter. Everything else is set afterwards through setters and read back through
 * getters.
 */
package com.sg.welleza.api.crypto;

import com.sg.welleza.api.key.SGCertificate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CRLValidateParameter extends ValidateParameter {

    public final static int CRL_FROM_CACHE = 0; 
    public final static int CRL_FROM_LDAP = 1;

    private boolean initialPolicyMappingInhibit = false;
    private boolean initialExplcitPolicy = false;
    private boolean initialAnyPolicyInhibit = false;
    /**
     * Null until setUserInitialPolicySet is called; getInitialPolicySet returns the caller's set
     * as it was given.
     */
    private Set initialPolicySet = null;
    
    /**
     * Relative default cache directory. The one- and three-argument constructors and setCachePath
     * replace it.
     */
    private String cachePath = "crl_cache";
    
    private boolean cacheUse = false;
    /**
     * Anchors only accumulate: setTrustAnchor and addTrustAnchor both add and nothing removes.
     * Duplicates collapse according to the certificates' equals and hashCode.
     */
    private HashSet trustAnchors = new HashSet();
    private boolean isMPKI = false;

    /**
     * No server is given: a null address and port -1 go to the superclass, and the cache stays
     * off.
     */
    public CRLValidateParameter() {
        super(null, -1);
    }
    
    /**
     * Giving a cache path here also turns cache use on.
     */
    public CRLValidateParameter(String crlPath) {
        this();
        this.cachePath = crlPath;
        this.cacheUse = true;
    }

    /**
     * Unlike the one-argument form, this leaves cacheUse false, so the path is only recorded until
     * setCacheUse(true) is called.
     */
    public CRLValidateParameter(String crlPath, String specifiedIP, int specifiedPort) {
        super(specifiedIP, specifiedPort);
        this.cachePath = crlPath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setCacheUse(boolean cacheUse) {
        this.cacheUse = cacheUse;
    }

    public void setMPKI(boolean isMpki) {
        this.isMPKI = isMpki;
    }

    /**
     * Reports the flag as the int 1 or 0 rather than as a boolean.
     */
    public int isMPKI() {
        return isMPKI ? 1 : 0;
    }

    public boolean getCacheUse(){
		return cacheUse;
	}

	public String getCachePath(){
		return cachePath;
	}
    
    public void setInitialPolicyMappingInhibit(boolean flag) {
        initialPolicyMappingInhibit = flag;
    }

    public void setInitialExplcitPolicy(boolean flag) {
        initialExplcitPolicy = flag;
    }
    
    public void setInitialAnyPolicyInhibit(boolean flag) {
        initialAnyPolicyInhibit = flag;
    }
    
    public void setUserInitialPolicySet(Set policySet) {
        initialPolicySet = policySet;
    }

    public boolean isInitialPolicyMappingInhibit() {
        return initialPolicyMappingInhibit;
    }

    public boolean isInitialExplcitPolicy() {
        return initialExplcitPolicy;
    }
    
    public boolean isInitialAnyPolicyInhibit() {
        return initialAnyPolicyInhibit;
    }
    
    public Set getInitialPolicySet() {
        return initialPolicySet;
    }

    /**
     * Adds every element of col to the anchors already held rather than replacing them. A null col
     * throws NullPointerException from HashSet.addAll.
     */
    public void setTrustAnchor(Collection col) {
        this.trustAnchors.addAll(col);
    }

    public void addTrustAnchor(SGCertificate rootCert) {
        this.trustAnchors.add(rootCert);
    }

    /**
     * Returns a read-only view backed by the live set, so later additions show through it. Any
     * attempt to modify the view throws UnsupportedOperationException.
     */
    public Collection getTrustAnchor() {
        return Collections.unmodifiableCollection(this.trustAnchors);
    }

}
