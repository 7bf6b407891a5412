/*
 * Validates X.509 certificates by building a PKIX certification path with the "PKIX"
 * CertPathBuilder of the KICA provider. Policy, revocation, LDAP and cache settings are read from
 * CryptoConfig at construction and can be replaced by init with a CRLValidateParameter. Each
 * public validate gathers certificates and CRLs through a fresh CertPathCollector and targets a
 * selector on the certificate's subject. It then hands both to the package-private validate, which
 * picks trust anchors, builds the path and keeps it for getCertPath.
 */
package com.sg.welleza.api.crypto.impl;

import com.ellazo.crypto.config.CertValidationInfo;
import com.ellazo.crypto.config.CryptoConfig;
import com.ellazo.security.certpath.CertPathCollector;
import com.ellazo.security.certpath.CollectorParameter;
import com.ellazo.security.certpath.ExtendedPKIXBuilderParameters;
import com.ellazo.security.certpath.ExtendedPKIXParameters;
import com.ellazo.security.certpath.X509Store;
import com.ellazo.security.certpath.exception.NoSuchStoreException;
import com.ellazo.security.certpath.store.X509CollectionStoreParameters;
import com.sg.welleza.api.crypto.CRLValidateParameter;
import com.sg.welleza.api.crypto.CertValidatorSPI;
import com.sg.welleza.api.crypto.ValidateParameter;
import com.sg.welleza.api.exception.CertValidatorException;
import com.sg.welleza.api.key.SGCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NPKICertValidator implements CertValidatorSPI {
    private boolean initialPolicyMappingInhibit = false;
    private boolean initialExplcitPolicy        = false;
    private boolean initialAnyPolicyInhibit     = false;
    private Set     initialPolicySet            = null;

    private String  cachePath  = "crl_cache";
    private boolean cacheUse   = false;

    /**
     * Stays true unless CryptoConfig supplies a value; init never changes it.
     */
    private boolean revocationEnabled = true;

    private String address = null;
    /**
     * Used only when address is non-null, because getCertPathCollector ignores the port otherwise.
     */
    private int    port    = 389;
    
    /**
     * Stays null until init receives a non-empty trust-anchor list; while null, getTrustAnchors
     * falls back to other sources.
     */
    private HashSet trustAnchor = null;

	public NPKICertValidator()
	{
		// Without a CryptoConfig or its cert-validation section, every field keeps the default
		// declared above.
		if(CryptoConfig.getInstance()!=null && CryptoConfig.getInstance().getCertValidation()!=null ){
			CertValidationInfo cvi = CryptoConfig.getInstance().getCertValidation();
			
			this.initialAnyPolicyInhibit = cvi.isAnyPolicyInhibited();
			this.initialPolicyMappingInhibit = cvi.isPolicyMappingInhibited();
			this.initialExplcitPolicy = cvi.isExplicitPolicyRequired(); 
			this.revocationEnabled = cvi.isRevocationEnabled();
			this.initialPolicySet = new HashSet(cvi.getInitialPolicies());
			
			this.cachePath       = cvi.getCachePath();
			this.cacheUse  = cvi.isCacheEnabled();
			this.address = cvi.getLdapAddress();
			this.port    = cvi.getLdapPort();
				
		}
	}

    public void init(ValidateParameter param)   throws CertValidatorException
    {
		// A null parameter leaves all current settings as they are.
		if(param==null) return ;
		
    	if(!(param instanceof CRLValidateParameter))
    		throw new IllegalArgumentException("Parameter must be instance of CRLValidateParameter!");
    	
    	CRLValidateParameter cvp = (CRLValidateParameter)param;
        this.address = cvp.getAddress();
    	this.port    = cvp.getPort();
        
    	this.initialAnyPolicyInhibit = cvp.isInitialAnyPolicyInhibit();
        this.initialExplcitPolicy = cvp.isInitialExplcitPolicy();
        this.initialPolicyMappingInhibit = cvp.isInitialPolicyMappingInhibit(); 
        // Unlike the constructor, this keeps the caller's set object itself rather than a copy.
        this.initialPolicySet = cvp.getInitialPolicySet();
    	
        this.cacheUse  = cvp.getCacheUse();
        this.cachePath = cvp.getCachePath();
        
        // An empty or null anchor list leaves any previously loaded trustAnchor set in place.
        if(cvp.getTrustAnchor()!=null && cvp.getTrustAnchor().size()>0 )
        {
            try {
            	CertificateFactory cf = CertificateFactory.getInstance("X.509", "KICA");
				this.trustAnchor = new HashSet();
				for(Iterator it = cvp.getTrustAnchor().iterator(); it.hasNext(); )
				{
					// Each SGCertificate is re-parsed from its encoded bytes with the KICA X.509
					// factory; the resulting anchors carry no name constraints (null).
					X509Certificate x509 = (X509Certificate)cf.
						generateCertificate( new ByteArrayInputStream(((SGCertificate)it.next()).getEncoded()));
					this.trustAnchor.add(new TrustAnchor(x509, null));
				}
			} 
            catch (CertificateException e) {
				throw(new CertValidatorException(e));				
			} 
            catch (NoSuchProviderException e) {
            	throw(new CertValidatorException(e));
			}
        }
    }
    
	/**
	 * Builds a new collector per call. Example: cacheUse true with cachePath null gives a
	 * collector with no cache path, and a null address gives one with no LDAP settings.
	 */
	CertPathCollector getCertPathCollector()
		throws NoSuchProviderException, 
				NoSuchStoreException
	{
		CollectorParameter cp = new CollectorParameter();

		if( this.address != null )
		{
			cp.setLdapAddress(this.address);
			cp.setLdapPort(this.port);
		}

		if( this.cacheUse && this.cachePath != null )
		{
			cp.setCachePath(this.cachePath);
		}

		return new CertPathCollector(cp);
	}

	/**
	 * Precondition: certs holds SGCertificate objects, and its first element is the certificate
	 * whose path is validated.
	 */
	public void validate(List certs) throws CertValidatorException 
	{
		List x509s = new ArrayList(certs.size());
		for(int i = 0; i < certs.size(); i++)
			x509s.add(((SGCertificate)certs.get(i)).getX509Certificate());
       
        try
        {
	        CertPathCollector collector = this.getCertPathCollector();
	        // CRLs are fetched for every certificate in the list, not only the target.
	        collector.downloadCrls(x509s);
	        
	        X509CertSelector selector = new X509CertSelector();
	        // The selector matches on the encoded subject name, so the builder targets whichever
	        // stored certificate carries that subject.
	        selector.setSubject(((X509Certificate)x509s.get(0)).getSubjectX500Principal().getEncoded());
	        
	        this.validate(selector, collector);
        }
        catch(NoSuchProviderException ex) {
            throw new CertValidatorException("ProviderError!", ex);
        }
        catch(NoSuchStoreException ex) {
            throw new CertValidatorException("StoreError!", ex);
        }
        catch(CertPathBuilderException ex) 
        {
        	throw(new CertValidatorException("Certificate Or CRL download failure!", ex));
        }
        catch(IOException ex)
        {
        	throw(new CertValidatorException("Certificate validation failure.", ex));
        }
	}

	/**
	 * 인증서 유효성 검증!!!
	 * <p>
	 * @param cert 검증 대상이되는 인증서
	 * @throws CertValidatorException 검증에 실패한 경우
	 */
	public void validate(SGCertificate cert) throws CertValidatorException 
	{
        try
        {
        	X509Certificate x509Cert = cert.getX509Certificate();
	        CertPathCollector collector = this.getCertPathCollector();
	        // Unlike the list variant, this gathers the chain for a single certificate before the
	        // path is built.
	        collector.downloadCertPath(0, x509Cert);
	
	        X509CertSelector selector = new X509CertSelector();
	        selector.setSubject(x509Cert.getSubjectX500Principal().getEncoded());
	        
	        this.validate(selector, collector);
        }
        catch(NoSuchProviderException ex) {
            throw new CertValidatorException("ProviderError!", ex);
        }
        catch(NoSuchStoreException ex) {
            throw new CertValidatorException("StoreError!", ex);
        }
        catch(CertPathBuilderException ex) 
        {
        	throw(new CertValidatorException("Certificate Or CRL download failure!", ex));
        }
        catch(IOException ex)
        {
        	throw(new CertValidatorException("Certificate validation failure.", ex));
        }
	}
	
	/**
	 * Precedence: anchors from init, then the DefaultTrustAnchor set if non-empty, then the last
	 * certificate of the collected chain. Example: with no init anchors and an empty default set,
	 * a chain of three certificates makes the third the sole anchor.
	 */
	Set getTrustAnchors(CertPathCollector collector)
	{
		if(this.trustAnchor!=null)
			return this.trustAnchor;
		
		if(DefaultTrustAnchor.getInstance().getTrustAnchors().size()>0)
			return DefaultTrustAnchor.getInstance().getTrustAnchors();
					
		// 지정된 신뢰점이 없으면 수집된 인증서 체인의 마지막 인증서를 신뢰점으로 사용한다.
		Set anchors = new HashSet();
		anchors.add(new TrustAnchor(
				(X509Certificate)collector.getCertificateChain().
				get(collector.getCertificateChain().size()-1), null));
		return anchors;
	}
	
	void validate(X509CertSelector selector, CertPathCollector collector)
		throws CertValidatorException
	{
		try
		{
			// The standard PKIX builder parameters, holding the chosen anchors and the target
			// selector, are wrapped so the extended options below can be set.
			ExtendedPKIXParameters buildParams = ExtendedPKIXBuilderParameters.getInstance(new PKIXBuilderParameters(this.getTrustAnchors(collector), selector));
			
			// Additional locations are switched off; the two collection stores added below supply
			// the certificates and CRLs the collector gathered.
			buildParams.setAdditionalLocationsEnabled(false);
            buildParams.setAnyPolicyInhibited(this.initialAnyPolicyInhibit);
            buildParams.setExplicitPolicyRequired(this.initialExplcitPolicy);
            buildParams.setPolicyMappingInhibited(this.initialPolicyMappingInhibit);
            buildParams.setInitialPolicies(this.initialPolicySet);
            // Validity is checked against the current time at each call.
            buildParams.setDate(new Date());
            buildParams.setRevocationEnabled(this.revocationEnabled);
            buildParams.addStore(X509Store.getInstance("CERTIFICATE/COLLECTION",new X509CollectionStoreParameters(collector.getCertificateChain())));
            buildParams.addStore(X509Store.getInstance("CRL/COLLECTION",new X509CollectionStoreParameters(collector.getCRLs())));
				
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", "KICA");
            // build throws CertPathBuilderException when no path to an anchor satisfies the
            // parameters; it is wrapped below with the builder's message.
            PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult)builder.build(buildParams);
            // Set only on success, so after a failed validation getCertPath still returns the path
            // from the last successful call.
            path = result.getCertPath();
		}
		catch(NoSuchProviderException ex)
		{
			throw new CertValidatorException("Certificate validation failure.", ex);
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new CertValidatorException("Certificate validation failure.", ex);
		}
		catch(NoSuchStoreException ex)
		{
			throw new CertValidatorException("Certificate validation failure.", ex);
		}
		catch(InvalidAlgorithmParameterException ex)
		{
			throw new CertValidatorException("Certificate validation failure.", ex);
		}
		catch(CertPathBuilderException ex) 
		{
			throw new CertValidatorException("Certificate validation failure: " + ex.getMessage(), ex);
		}		
	}
    
    /**
     * Null until a validation succeeds on this instance.
     */
    private CertPath path;
    public CertPath getCertPath() { return this.path; }
}
