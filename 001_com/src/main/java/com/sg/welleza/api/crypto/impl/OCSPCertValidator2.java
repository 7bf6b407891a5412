/*
 * Checks whether a certificate has been revoked, using OCSP. It builds a request for the target
 * certificate that carries a random nonce, and signs the request when a signing key is configured.
 * The DER bytes are posted over HTTP to a responder, chosen in this order: the parameter's URL,
 * the certificate's authority-info-access value, then a fixed issuer table. The basic response is
 * then checked in turn: signature, signer chain, responder authority, nonce, and the status and
 * time window of each certificate. The fields requestNonce and revokedInfos carry state from
 * request building to response checking, so init must come first and one validate must finish
 * before the next starts on the same instance.
 */
package com.sg.welleza.api.crypto.impl;

import com.ellazo.security.asn1.ASN1EncodableVector;
import com.ellazo.security.asn1.ASN1Object;
import com.ellazo.security.asn1.ASN1Sequence;
import com.ellazo.security.asn1.DERBitString;
import com.ellazo.security.asn1.DERInteger;
import com.ellazo.security.asn1.DEROctetString;
import com.ellazo.security.asn1.DERSequence;
import com.ellazo.security.asn1.ocsp.BasicOCSPResponse;
import com.ellazo.security.asn1.ocsp.CertID;
import com.ellazo.security.asn1.ocsp.OCSPObjectIdentifiers;
import com.ellazo.security.asn1.ocsp.OCSPRequest;
import com.ellazo.security.asn1.ocsp.OCSPResponse;
import com.ellazo.security.asn1.ocsp.Request;
import com.ellazo.security.asn1.ocsp.RevokedInfo;
import com.ellazo.security.asn1.ocsp.Signature;
import com.ellazo.security.asn1.ocsp.SingleResponse;
import com.ellazo.security.asn1.ocsp.TBSRequest;
import com.ellazo.security.asn1.x509.AlgorithmIdentifier;
import com.ellazo.security.asn1.x509.GeneralName;
import com.ellazo.security.asn1.x509.X509Extension;
import com.ellazo.security.asn1.x509.X509Extensions;
import com.ellazo.security.asn1.x509.X509Name;
import com.sg.welleza.api.crypto.CertValidatorSPI;
import com.sg.welleza.api.crypto.OCSPValidateParameter;
import com.sg.welleza.api.crypto.SGBase64;
import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGRandom;
import com.sg.welleza.api.crypto.SGSignVerifier;
import com.sg.welleza.api.crypto.SGSigner;
import com.sg.welleza.api.crypto.ValidateParameter;
import com.sg.welleza.api.exception.CertValidatorException;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.SGPrivateKey;
import com.sg.welleza.api.key.impl.NPKICertificate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Each instance keeps the nonce and the failure list of its latest validation. Results from one
 * call stay readable until the next call overwrites them.
 */
public class OCSPCertValidator2 implements CertValidatorSPI {

	/**
	 * Number of random bytes put in each request nonce.
	 */
	static final int NONCE_LENGTH = 16;

	/**
	 * Pairs of issuer DN and responder URL. downloadResponse uses them only when neither the
	 * parameter nor the certificate supplies a URL. The lookup uses exact, case-sensitive
	 * String.equals on getIssuerDN(), so spacing and letter case must match character for
	 * character.
	 */
	public final static String KICA_ISSUER_DN = "cn=signGATE CA2,ou=AccreditedCA,o=KICA,c=KR";
	public final static String KICA_SERVER_URL = "http://ocsp.signgate.com:9020/OCSPServer";
	public final static String KICA_GATWAY_SERVER_URL = "http://ocsp.signgate.com:4505/OCSPServer";
	public final static String KICA_ISSUER_DN_Mobile = "cn=signGATE MobileCA,ou=AccreditedCA,o=KICA,c=KR";
	public final static String KICA_SERVER_URL_Mobile = "http://ocsp3.signgate.com:9040/OCSPServer";
	public final static String SIGNKOREA_ISSUER_DN = "cn=SignKorea CA,ou=AccreditedCA,o=SignKorea,c=KR";
	public final static String SIGNKOREA_SERVER_URL = "http://ocsp.signkorea.com";
	public final static String YESSIGN_ISSUER_DN = "cn=yessignCA,ou=AccreditedCA,o=yessign,c=kr";
	public final static String YESSIGN_SERVER_URL = "http://ocsp.yessign.org:4612";
	public final static String NCASIGN_ISSUER_DN = "cn=NCASignCA,ou=AccreditedCA,o=NCASign,c=KR";
	public final static String NCASIGN_SERVER_URL = "http://ocsp.nca.or.kr:14203/OCSPServer";
	public final static String CROSSCERT_ISSUER_DN = "cn=CrossCert Certificate Authority,ou=AccreditedCA,o=CrossCert,c=KR";
	public final static String CROSSCERT_SERVER_URL = "http://ocsp1.crosscert.com:14203/OCSPServer";
	public final static String TRADESIGN_ISSUER_DN = "cn= TradeSignCA,ou=AccreditedCA,o=TradeSign,c=KR";
	public final static String TRADESIGN_SERVER_URL = "http://ocsp.tradesign.net:80/OCSPServer";

	public final static String KICA_ISSUER_DN_TEST = "cn=signGATE CA,ou=licensedCA,o=KICA,c=KR";
	public final static String KICA_SERVER_URL_TEST = "http://ocsp.signgate.com:9020/OCSPServer";
	public final static String SIGNKOREA_ISSUER_DN_TEST = "cn=SignKorea Test CA,ou=LicensedCA,o=SignKorea,c=KR";
	public final static String SIGNKOREA_SERVER_URL_TEST = "http://203.0.113.10/cgi-bin/vacgi.cgi";
	public final static String YESSIGN_ISSUER_DN_TEST = "cn=yessignCA-OCSP,ou=LicensedCA,o=yessign,c=kr";
	public final static String YESSIGN_SERVER_URL_TEST = "http://203.0.113.11:4612/";
	public final static String NCASIGN_ISSUER_DN_TEST = "cn=OCSP TESTCA1,ou=licensedCA,o=NCASign,c=KR";
	public final static String NCASIGN_SERVER_URL_TEST = "http://ocsp.nca.or.kr:14203/OCSPServer";
	public final static String CROSSCERT_ISSUER_DN_TEST = "cn=OCSPServer,ou=licensedCA,o=CrossCert,c=KR";
	public final static String CROSSCERT_SERVER_URL_TEST = "http://ocsp1.crosscert.com:14203/OCSPServer";

	/**
	 * Stores the parameter with no check. If validate runs before any init, validateParam is null,
	 * and the resulting NullPointerException comes out as a CertValidatorException.
	 */
	public void init(OCSPValidateParameter param)
			throws CertValidatorException {
	    validateParam = param;
	}

	protected String certCrlDirName = new StringBuffer("SignGATE").append(File.separator).toString();

	protected String statusInfo;

	protected Set SingleResponses;

	protected boolean isOcspserver = false;
	protected String Ocspserver_url = "";

	boolean istest = false;
	String TEST_KICA_GATWAY_SERVER_URL = "http://ftca.signgate.com:4505";

	/**
	 * Milliseconds, applied as both the connect timeout and the read timeout in doGet and doPost.
	 */
	private int timeout = 4000;

	/**
	 * Rejects any ValidateParameter that is not an OCSPValidateParameter, so validateParam always
	 * has the narrower type.
	 */
	public void init(ValidateParameter param) throws CertValidatorException {

	    if(param instanceof OCSPValidateParameter == false)
	        throw new CertValidatorException("Illegal ValidateParameter because it is not OCSPValidateParameter.");

	    this.validateParam = (OCSPValidateParameter)param;
	}

	/**
	 * Value is in milliseconds. With HttpURLConnection, zero means wait indefinitely, and a
	 * negative value makes the setter throw inside doPost, which reports it as a
	 * CertValidatorException.
	 */
	public void setTimeout(int time) {
		timeout = time;
	}

	/**
	 * When istest is true and neither the parameter nor the certificate gives a URL,
	 * downloadResponse uses a fixed test endpoint instead of the issuer table.
	 */
	public void setTestOcsp(boolean istest,String url) {
		this.istest = istest;
		this.TEST_KICA_GATWAY_SERVER_URL = url;
	}

	public void setKicaGatewayOcspServer(boolean flag) {
		this.isOcspserver = flag;
		Ocspserver_url = "";
	}

	/**
	 * Builds one CertID. The issuer name hash is SHA-1 over the DER of the target's issuer
	 * principal. The key hash field is the target's authority key identifier extension. The serial
	 * number comes from the X.509 certificate. The target must be an NPKICertificate, or the cast
	 * throws ClassCastException.
	 */
	Request getRequest(SGCertificate targetCert) throws SGCryptoException {

		NPKICertificate cert = (NPKICertificate)targetCert;

		SGMessageDigest digester = new SGMessageDigest("SHA1");

		digester.update(targetCert.getX509Certificate().getIssuerX500Principal().getEncoded());
		// Stored on the instance, so with several targets only the last certificate's hash remains
		// in the field.
		issuerNameHash = digester.digest();

		// SHA-1
		AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier("1.3.14.3.2.26");
        DEROctetString issuerNameHash = new DEROctetString(this.issuerNameHash);

		DEROctetString issuerKeyHash = new DEROctetString(cert.getExtension().getAuthorityKeyIdentifier());
		DERInteger serialNumber = new DERInteger(targetCert.getX509Certificate().getSerialNumber());
		// The null leaves out singleRequestExtensions, so the whole request carries only the
		// request-level nonce.
		return new Request(new CertID(hashAlgorithm,issuerNameHash,issuerKeyHash, serialNumber),null);
	}

	/**
	 * Wraps one Request per target, in array order, and attaches a nonce extension.
	 * verifyCertStatus later reads this same list back to match the responses.
	 */
	TBSRequest getTBSRequest(SGCertificate[] targetCerts,SGCertificate ocspCert)
			throws SGCryptoException {
		GeneralName generalName = null;
		// requestorName is set only when a requester certificate is given, and is built from its
		// subject DN.
		if(ocspCert !=null)
			generalName =new GeneralName(new X509Name(true,ocspCert.getSubjectDN()));
		ASN1EncodableVector requestVector = new ASN1EncodableVector();
		for(int i=0 ; i< targetCerts.length ; i++)
			requestVector.add(getRequest(targetCerts[i]));
		DERSequence requestList = new DERSequence(requestVector);

		Vector oids = new Vector();
		Vector values = new Vector();
		oids.addElement(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		// A fresh nonce on every call replaces the previous one. isValidNonce always compares
		// against the most recently built request.
		requestNonce = SGRandom.generateRandom(NONCE_LENGTH);
		// The nonce is wrapped twice: the inner octet string is the extension value that the outer
		// one encodes. The extension is non-critical. isValidNonce strips one layer to get back
		// the raw bytes.
		values.addElement(new X509Extension(false, new DEROctetString(new DEROctetString(this.requestNonce))));
		X509Extensions requestExtensions = new X509Extensions(oids, values);

		return new TBSRequest(generalName,requestList,requestExtensions);
	}

	private byte[] issuerNameHash = null;
	private byte[] requestNonce = null;


	/**
	 * Returns an unsigned request when ocspKey is null. Otherwise it signs the DER of the
	 * TBSRequest and attaches ocspCert, which must then be non-null.
	 */
	OCSPRequest getOCSPRequest(SGCertificate[] targetCerts
            ,SGCertificate ocspCert
			,SGPrivateKey ocspKey)
			throws SGCryptoException,IOException {

		TBSRequest tbsRequest = getTBSRequest(targetCerts,ocspCert);

		if(ocspKey != null)
		{
			SGSigner signer = null;
			AlgorithmIdentifier signatureAlgorithm = null;

            // The algorithm follows the first target's signature algorithm name, not the key.
            // "SHA2withRSA" (any case) gives sha256WithRSA. Any other name, such as "SHA1withRSA",
            // falls back to the default signer and sha1WithRSA.
            if(targetCerts[0].getSigAlgName().equalsIgnoreCase("SHA2withRSA"))
            {
                // sha256WithRSAEncryption
                signatureAlgorithm = new AlgorithmIdentifier("1.2.840.113549.1.1.11");
                signer =new SGSigner("SHA2withRSA");
            } else {
                // sha1WithRSAEncryption
                signatureAlgorithm = new AlgorithmIdentifier("1.2.840.113549.1.1.5");
                signer =new SGSigner();
            }

			signer.init(ocspKey,ocspCert);
			// The signature covers exactly the encoded TBSRequest. The TBSRequest must not change
			// after this point, or the signature no longer matches.
			signer.update(tbsRequest.getEncoded());

			DERBitString signature = new DERBitString(signer.sign());

			ASN1EncodableVector certVector = new ASN1EncodableVector();
            // The signer's certificate is re-parsed into an ASN.1 object and sent as a one-element
            // certs sequence.
            certVector.add(ASN1Object.fromByteArray(ocspCert.getEncoded()));
			DERSequence certs = new DERSequence(certVector);
			return new OCSPRequest(tbsRequest,new Signature(signatureAlgorithm,signature,certs));
		}

		return new OCSPRequest(tbsRequest,null);
	}

    private OCSPValidateParameter validateParam = null;

	/**
	 * Only the first element is validated; the rest are ignored. A null list returns without any
	 * check, while an empty list throws IndexOutOfBoundsException from get(0).
	 */
	public void validate(List certs) throws CertValidatorException {

		if(certs==null) return;

		validate((SGCertificate)certs.get(0));

	}

	/**
	 * Returns normally only when every check passes; any failure is raised as a
	 * CertValidatorException. The request object built here is reused in the status check, so
	 * request and response are matched against the same CertIDs.
	 */
	public void validate(SGCertificate targetCert) throws CertValidatorException {

		//1. generation request

		OCSPRequest ocspRequest = null;
        byte[] ocspRequestBytes = null;
		try {
			SGCertificate[] targetCerts = new SGCertificate[1];
			targetCerts[0] = targetCert;
			// Any failure here is wrapped, including a missing validateParam or a wrong
			// certificate type.
			ocspRequest = getOCSPRequest(targetCerts, validateParam.getOcspCertificate(),validateParam.getOscpPrivateKey());

		} catch (Exception ex) {
			throw new CertValidatorException(ex);
		}

		try {
			ocspRequestBytes = ocspRequest.getEncoded();
		} catch (IOException e) {
			throw new CertValidatorException(e);

		}

		//2. send request and receive response from ocsp server
		byte[] respData = null;
		try {
			// A CertValidatorException is rethrown unchanged so its message survives; other
			// errors, such as I/O errors, are wrapped.
			respData = downloadResponse(targetCert,ocspRequestBytes);
		} catch (CertValidatorException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CertValidatorException(ex);
		}

		//3. validate response
		BasicOCSPResponse basicResp = null;
		try {
			try {
				SGFile.writeBytes(respData,"test/ocsp_resp.der");
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println(new StringBuffer("respData.length=").append(respData.length).toString());

			OCSPResponse ocspResponse = OCSPResponse
					.getInstance(ASN1Object.fromByteArray(respData));
			// Only basic responses are accepted. The exception thrown here is caught by the catch
			// below and rewrapped as "Invalid OCSP Response Data.", with the type message kept as
			// the cause.
			if (ocspResponse.getResponseBytes().getResponseType().equals(
					OCSPObjectIdentifiers.id_pkix_ocsp_basic) == false)throw new CertValidatorException(
							new StringBuffer("Invalid OCSP Response, ResponseType: ")
									.append(ocspResponse.getResponseBytes()
											.getResponseType().getId())
									.toString());

			// The responseBytes octet string holds a complete DER BasicOCSPResponse, which is
			// parsed a second time.
			basicResp = BasicOCSPResponse.getInstance(ASN1Object.fromByteArray(ocspResponse.getResponseBytes().getResponse()
					.getOctets()));
		} catch (Exception ex) {
			throw new CertValidatorException("Invalid OCSP Response Data.",ex);
		}

		try {

			// 1. verify signature of the response message and get certificate chain of signer.

			SGCertificate[] serverCertChain = verifySignature(basicResp);
			// A null result means the signature check ran and failed. Parsing failures arrive as
			// exceptions instead and are wrapped by the outer catch.
			if (serverCertChain == null)throw new CertValidatorException("A digital signature of response message is wrong.");

		    // 2. checks certificate verification of OCSP server (certificate chain)

            if ((new CertChainValidator()).validator(serverCertChain) == false)
				throw new CertValidatorException(
						"Failed in certificate verification of OCSP server.");
			// 3. check whether the certificate is valid of ocsp server.

			if (isCorrectResponder(serverCertChain[0]) == false
					|| isAuthorizedResponder(serverCertChain[0], targetCert) == false)
				throw new CertValidatorException(
						"generated message from respondents without authority.");

			// 4. verify random number in OCSP Response that compares with
            //    the request message.

			if (isValidNonce(basicResp) == false)
				throw new CertValidatorException(
						"Random number of request and response does not agreement.");

			// 5. verify certification status of each certificate of request message
			// and verify according to the validity period.

			// CERT Status Code
			// - Certificate is good - 0
			// - Certificate is revoked - 1
			// - Certificate is unknown - 2

			if (verifyCertStatus(ocspRequest, basicResp) == false)
				throw new CertValidatorException(((RevokedCertInfo) revokedInfos
						.get(0)).toString());

			// Reaching here means the signature, chain, responder, nonce and status checks all
			// passed. A status failure reports only the first entry of revokedInfos.
			return;
		} catch (CertValidatorException ex) {
			// Rethrown as is, so the specific check messages above reach the caller.
			throw ex;
		} catch (Exception ex) {
			throw new CertValidatorException(ex);
		}
	}

	/**
	 * Resolves the responder URL and posts the request to it.
	 */
	protected byte[] downloadResponse(SGCertificate cert,byte[] ocspRequestBytes)
			throws IOException 	, CertValidatorException {

		String ocspServer = null;

		if(isOcspserver) {
			ocspServer = "http://ocsp.signgate.com:4505/OCSPServer";
			if(istest)
				ocspServer = TEST_KICA_GATWAY_SERVER_URL;
		}
		if(!Ocspserver_url.equals(""))
		{
			ocspServer = "http://ocsp.signgate.com:4505/OCSPServer";
			if(istest)
				ocspServer = TEST_KICA_GATWAY_SERVER_URL;

		}

		// The parameter's URL takes precedence over every other source.
		ocspServer = this.validateParam.getURL();

		String TEST_KICA_SERVER_URL = "http://ftca.signgate.com:4505";

		// Fallback order when the parameter gives no URL: the certificate's authority-info-access
		// value, then the fixed test endpoint in test mode, then the issuer DN table. An unknown
		// issuer throws "OCSP Server info not found".
		if(ocspServer==null)
		{
			ocspServer = cert.getExtension().getAuthorityInfoAccess();
			if(ocspServer == null)
			{
				String issuerDN = cert.getIssuerDN();
				if(istest) {
					ocspServer = TEST_KICA_SERVER_URL;

				} else {
					if(issuerDN.equals(KICA_ISSUER_DN))
						ocspServer = KICA_SERVER_URL;
					else if(issuerDN.equals(KICA_ISSUER_DN_Mobile))
						ocspServer = KICA_SERVER_URL_Mobile;
					else if(issuerDN.equals(SIGNKOREA_ISSUER_DN))
						ocspServer = SIGNKOREA_SERVER_URL;
					else if(issuerDN.equals(YESSIGN_ISSUER_DN))
						ocspServer = YESSIGN_SERVER_URL;
					else if(issuerDN.equals(NCASIGN_ISSUER_DN))
						ocspServer = NCASIGN_SERVER_URL;
			        else if(issuerDN.equals(CROSSCERT_ISSUER_DN))
			            ocspServer = CROSSCERT_SERVER_URL;
			        else if(issuerDN.equals(TRADESIGN_ISSUER_DN))
			            ocspServer = TRADESIGN_SERVER_URL;
					else
						throw new CertValidatorException("OCSP Server info not found");
				}

			}
		}

		if(ocspServer.indexOf("http://") == -1)
			ocspServer = new StringBuffer("http://").append(ocspServer).toString();

		System.out.println(new StringBuffer("connnect: ").append(ocspServer).toString());
		try {
			SGFile.writeBytes(ocspRequestBytes,"test/ocsp_req.der");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Requests are always sent with POST.
		return doPost(ocspServer,ocspRequestBytes);

	}

	/**
	 * URL로 HTTP GET 방식을 이용한 OCSP 요청 전송
	 *
	 * @param connectUrl
	 * @param requestData
	 * @return
	 * @throws CertValidatorException
	 */
	byte[] doGet(String connectUrl, byte[] requestData)
    throws CertValidatorException {

		HttpURLConnection htconn = null;
		try {
			// The DER request is Base64-encoded, then URL-encoded with the platform default
			// charset, so '+', '/' and '=' become percent escapes. The result is appended after a
			// '?'.
			URL url = new URL(new StringBuffer(String.valueOf(connectUrl)).append("?")
					.append(URLEncoder.encode(SGBase64.encode(requestData)))
					.toString());

			htconn = (HttpURLConnection) url.openConnection();
			htconn.setConnectTimeout(timeout);
			htconn.setReadTimeout(timeout);
			htconn.setRequestMethod("GET");
			htconn.setDoInput(true);


			// The exception thrown here is caught by the catch(Exception) below and rewrapped with
			// a generic message, keeping the status text as the cause.
			if (htconn.getResponseCode() != HttpURLConnection.HTTP_OK) // 200 OK
				throw new CertValidatorException(new StringBuffer("POST Error : ")
						.append(htconn.getResponseMessage())
						.toString());

			/*
			 * Reading Response
			 */
			InputStream is = htconn.getInputStream();
			ByteArrayOutputStream resp = new ByteArrayOutputStream();

			int ret = -1;
			// Reads one byte at a time until end of stream. The whole body is kept in memory.
			while((ret = is.read()) != -1)
				resp.write(ret);

			return resp.toByteArray();
		}
		catch (ConnectException ex) {
			throw new CertValidatorException(new StringBuffer(String.valueOf(connectUrl))
					.append(" connection timeout.").toString(),ex);
		}
		catch (Exception ex) {
			throw new CertValidatorException(
					"While got Response, an error occurred.",ex);
		}
		finally {
			// Disconnects even after a failure. Errors during disconnect are ignored so they do
			// not hide the original exception.
			if (htconn != null) {
				try {
					htconn.disconnect();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * HTTP POST 방식으로 OCSP 요청을 전송하고 응답을 받는다.
	 *
	 * @param connectUrl
	 * @param requestData
	 * @return
	 * @throws CertValidatorException
	 */
	byte[] doPost(String connectUrl, byte[] requestData)
			throws CertValidatorException {

		HttpURLConnection htconn = null;

		try {

			// Any malformed URL surfaces as a MalformedURLException, which the catch below turns
			// into a CertValidatorException.
			URL url = new URL(connectUrl);

			htconn = (HttpURLConnection) url.openConnection();
			htconn.setConnectTimeout(timeout);
			htconn.setReadTimeout(timeout);
			htconn.setDoOutput(true);
			htconn.setDoInput(true);
			htconn.setRequestMethod("POST");
			// Sets the request's media type to application/ocsp-request. The body written next is
			// the raw DER request.
			htconn.setRequestProperty("content-type",
					"application/ocsp-request");

			OutputStream out = htconn.getOutputStream();
			// The request body is written before getResponseCode, because that call sends the
			// request and waits for the reply.
			out.write(requestData);
    		out.flush();

			// As in doGet, a non-200 status is rewrapped by the catch below. The caller sees
			// "While got OCSP Response, an error occurred." with the status message as the cause.
			if (htconn.getResponseCode() != HttpURLConnection.HTTP_OK) // 200 OK
				throw new CertValidatorException(new StringBuffer("POST Error : ")
						.append(htconn.getResponseMessage())
						.toString());

			/*
			 * Reading Response
			 */
			InputStream is = htconn.getInputStream();
			ByteArrayOutputStream resp = new ByteArrayOutputStream();

			int ret = -1;
			// The full response body is collected before any parsing. Parsing happens later in
			// validate.
			while((ret = is.read()) != -1)
				resp.write(ret);

			return resp.toByteArray();
		} catch (ConnectException ex) {
			throw new CertValidatorException(new StringBuffer(String.valueOf(connectUrl))
					.append(" connection timeout.").toString(),ex);
		} catch (Exception ex) {
			throw new CertValidatorException(
					"While got OCSP Response, an error occurred.",ex);
		} finally {
			if (htconn != null) {
				try {
					htconn.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The response nonce must equal the nonce of this instance's last request, byte for byte. A
	 * response without a nonce passes only if no request nonce exists, and getTBSRequest always
	 * creates one.
	 */
	protected boolean isValidNonce(BasicOCSPResponse ocspResponse) {

		try {
			X509Extension ext = ocspResponse.getTbsResponseData().getResponseExtensions().getExtension(
					OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
			if(ext==null)
			{
				if(this.requestNonce ==null)
					return true;
				else
					return false;
			}
			// The extension value holds an encoded octet string, which is decoded once to get the
			// raw nonce. This mirrors the double wrapping in getTBSRequest.
			byte[] responseNonce = DEROctetString.getInstance(ASN1Object.fromByteArray(ext.getValue().getOctets()))
					.getOctets();
			if (equals(this.requestNonce, responseNonce) == false)
				return false;

			return true;
		}
		catch (Exception ex) {
			// Any error counts as a mismatch, including missing response extensions or a null
			// request nonce with a nonce in the response.
			return false;
		}

	}

	/**
	 * Cleared at the start of each verifyCertStatus call. Holds one entry per certificate status
	 * that failed, not only revocations.
	 */
	private Vector revokedInfos = new Vector();

	/**
	 * Number of hours added to every parsed response time before it is compared with the local
	 * clock.
	 */
	public final static int ADDHOUR = 9;
	/**
	 * Allowed age, in minutes, of thisUpdate when a response has no nextUpdate.
	 */
	public final static int INTERVAL_MINUTE = 10;

	/**
	 * Failure record used for revocations, unknown status and time-window failures. Its toString
	 * text becomes the exception message in validate.
	 */
	class RevokedCertInfo {

		String serialNumber;
		String revokedReason;
		String revokedTime;

		RevokedCertInfo(String serialNumber, String revokedReason,String revokedTime) {
			this.serialNumber = serialNumber;
			this.revokedReason = revokedReason;
			this.revokedTime = revokedTime;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public String getRevokedReason() {
			return revokedReason;
		}

		public String getRevokedTime() {
			return revokedTime;
		}
		/**
		 * For example, serial 12, reason "UNKNOWN Reason" and an empty time give
		 * "Certificate(SN=12) is revoked. UNKNOWN Reason". A time-check failure with time T gives
		 * "... is revoked at T.  Response Time Check Failure", with two spaces because that reason
		 * starts with a space.
		 */
		public String toString() {
			if (revokedTime == null || revokedTime.length() < 1)return new StringBuffer("Certificate(SN=").append(serialNumber)
					.append(") is revoked. ").append(revokedReason)
					.toString();

			return new StringBuffer("Certificate(SN=").append(serialNumber)
					.append(") is revoked at ").append(revokedTime)
					.append(". ")
					.append(revokedReason)
					.toString();
		}
	}

	/**
	 * For each requested CertID, scans every SingleResponse and records each failed status in
	 * revokedInfos. Returns true only when none were recorded. It throws when a requested
	 * certificate has no matching response or has a status tag outside 0 to 2.
	 */
	protected boolean verifyCertStatus(OCSPRequest ocspRequest,BasicOCSPResponse basicResp) throws CertValidatorException {

		revokedInfos.clear();

		Enumeration entries = ocspRequest.getTbsRequest().getRequestList().getObjects();

		while (entries.hasMoreElements()) {
			Request req = (Request) entries.nextElement();
			CertID certId = req.getReqCert();

			// The response list is enumerated again for each request, so responses can come in any
			// order.
			Enumeration  responses = basicResp.getTbsResponseData().getResponses().getObjects();
			boolean answered = false;

			while (responses.hasMoreElements()) {

				SingleResponse resp = SingleResponse.getInstance(responses.nextElement());

				// A match needs the hash algorithm, name hash, key hash and serial to all equal
				// the values that were sent.
				if (resp.getCertID().equals(certId) == false)continue;
				answered = true;

				// A stale or out-of-range response is recorded but still counts as answered. The
				// scan then continues with any further responses for the same CertID.
				if (isTimeCorrect(resp) == false)// 응답 시각이 유효 범위를 벗어남
				{
					revokedInfos.add(new RevokedCertInfo(new StringBuffer().append(certId.getSerialNumber().getValue()).toString(),
							" Response Time Check Failure", resp.getThisUpdate().getTime())
						);
					continue;
				}

				// Tag 0 (good) stops the scan for this certificate. Entries recorded earlier for
				// it from other matching responses stay in the list.
				if (resp.getCertStatus().getTagNo() == 0)//good 정상 인증서
					break;
				else if (resp.getCertStatus().getTagNo() == 1) {// revoked 폐지 인증서
					RevokedInfo info = RevokedInfo.getInstance(resp.getCertStatus().getStatus());
					revokedInfos.add(new RevokedCertInfo(
							new StringBuffer().append(certId.getSerialNumber().getValue()).toString(),
							info.getRevocationReason().toString(),
							info.getRevocationTime().getTime()));
				} else if (resp.getCertStatus().getTagNo() == 2) {//unknown 알수없음.
					revokedInfos.add(new RevokedCertInfo(
							new StringBuffer()
									.append(certId.getSerialNumber().getValue())
									.toString(), "UNKNOWN Reason", ""));
				} else {//상태코드가 이상함.
					// Tags above 2 are not valid CertStatus choices and end the check with an
					// exception instead of a recorded entry.
					throw new CertValidatorException(
							new StringBuffer("Illegal CertStatus Code in the OCSP Response. Code=")
							.append(resp.getCertStatus().getTagNo())
							.toString());
				}


			}

			// Every requested certificate must appear at least once in the response.
			if (answered == false)// 요청한 인증서의 상태가 응답에 없음
				throw new CertValidatorException(
						new StringBuffer("No status for the certificate in the OCSP Response. SN=")
						.append(certId.getSerialNumber().getValue())
						.toString());
		}

		if (revokedInfos.size() == 0)
			return true;

		return false;

	}

	/**
	 * Compares lengths and then each byte. A null argument throws NullPointerException, which
	 * isValidNonce turns into false.
	 */
	protected static boolean equals(byte[] a, byte[] b) {
	    if (a.length != b.length) {
	        return false;
	    }
	    for (int i = 0; i < a.length; i++) {
	        if (a[i] != b[i]) {
	            return false;
	        }
	    }
	    return true;
	}

	/**
	 * Verifies the signature over the DER of tbsResponseData using only the first embedded
	 * certificate. Returns all embedded certificates on success, or null on a mismatch.
	 */
	protected SGCertificate[] verifySignature(BasicOCSPResponse basicResp)
			throws Exception {

		byte[] tbsResponseData = basicResp.getTbsResponseData().getEncoded();

		ASN1Sequence seq = basicResp.getCerts();

		// A response without embedded certificates makes seq null, and an empty sequence fails at
		// certs[0]. Both become exceptions that validate wraps.
		SGCertificate[] certs = new SGCertificate[seq.size()];

		for (int i = 0; i < seq.size(); i++) {
			certs[i] = SGCertificateFactory.getInstance()
					.generateCertificate(
							seq.getObjectAt(i).getDERObject().getEncoded());
		}

		byte[] signature = basicResp.getSignature().getBytes();
		SGSignVerifier signVerifier = new SGSignVerifier();
		// The first certificate is assumed to be the signer; the signature algorithm comes from
		// the default SGSignVerifier.
		signVerifier.init(certs[0]);
		signVerifier.update(tbsResponseData);
		return signVerifier.verify(signature) ? certs : null;
	}

	/**
	 * Succeeds when the extended key usage field can be read. A read failure is raised as an
	 * exception rather than returned as false.
	 */
	protected boolean isCorrectResponder(SGCertificate cert) throws CertValidatorException {

		try {
			cert.getExtension().getExtKeyUsage();
		} catch (Exception ex) {
			throw new CertValidatorException(
					"no extKeyUsage field in the certificate", ex);
		}

		try {
			SGFile.writeBytes(cert.getEncoded(),"test/ocsp_cert.der");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * Accepts the responder when its subject equals the target's issuer. Otherwise it accepts only
	 * a responder with the same issuer as the target whose extended key usage includes OCSP
	 * signing. getExtendedKeyUsage returns null when the extension is absent, and that case is
	 * rejected.
	 */
	private boolean isAuthorizedResponder(SGCertificate responderCert, SGCertificate targetCert)
			throws Exception {
		X509Certificate responder = responderCert.getX509Certificate();
		X509Certificate target = targetCert.getX509Certificate();
		// response signed by the issuing CA itself
		if (responder.getSubjectX500Principal().equals(target.getIssuerX500Principal()))
			return true;
		// delegated responder: issued by the same CA and marked with id-kp-OCSPSigning
		if (!responder.getIssuerX500Principal().equals(target.getIssuerX500Principal()))
			return false;
		List eku = responder.getExtendedKeyUsage();
		return eku != null && eku.contains("1.3.6.1.5.5.7.3.9");
	}

	/**
	 * Uses the window from thisUpdate to nextUpdate when nextUpdate is present, and otherwise a
	 * maximum age of INTERVAL_MINUTE minutes for thisUpdate.
	 */
	protected boolean isTimeCorrect(SingleResponse singleResponse) {
		// OCSP 응답의 thisUpdate 값과 nextUpdate 값 사용
		String thisUpdate = singleResponse.getThisUpdate().getTime();
		String nextUpdate = null;
		if (singleResponse.getNextUpdate() != null)
			nextUpdate = singleResponse.getNextUpdate().getTime();

		if (nextUpdate == null) {
		    // thisUpdate 가 현재 시각의 INTERVAL_MINUTE분 전 이후인지 확인
			if (!timeCheck(thisUpdate, INTERVAL_MINUTE))
				return false;
		} else {
			if (!timeCheck(thisUpdate, nextUpdate))
				return false;
		}
		return true;
	}

	/**
	 * Parses a YYYYMMDDhhmmss or YYYYMMDDhhmm time, adds ADDHOUR hours, and fails if the current
	 * time minus intervalMinute is later. For example, a parsed 01:00 becomes 10:00; at 10:05 the
	 * cutoff is 09:55 and the check passes, while at 10:11 the cutoff is 10:01 and it fails.
	 */
	protected boolean timeCheck(String time, int intervalMinute) {
		// OCSP 응답의 thisUpdate 값만 사용
		time = time.replaceAll("Z", "");
		// Both cases of the trailing zone letter are removed, so only digits remain for the length
		// test.
		time = time.replaceAll("z", "");

		Calendar cal = Calendar.getInstance();
		// Any length other than 14 is read as 12 digits. A shorter string throws
		// StringIndexOutOfBoundsException, which reaches validate through verifyCertStatus.
		if (time.length() == 14) { // 초 포함, thisUpdate값이 14자리
			int year = Integer.parseInt(time.substring(0, 4));
			int month = Integer.parseInt(time.substring(4, 6)) - 1;
			int date = Integer.parseInt(time.substring(6, 8));
			int hour = Integer.parseInt(time.substring(8, 10));
			int minute = Integer.parseInt(time.substring(10, 12));
			int second = Integer.parseInt(time.substring(12, 14));
			cal.set(year, month, date, hour, minute, second);
		} else { // Minute 형태, thisUpdate값이 12자리
			int year = Integer.parseInt(time.substring(0, 4));
			int month = Integer.parseInt(time.substring(4, 6)) - 1;
			int date = Integer.parseInt(time.substring(6, 8));
			int hour = Integer.parseInt(time.substring(8, 10));
			int minute = Integer.parseInt(time.substring(10, 12));
			int second = 0;
			cal.set(year, month, date, hour, minute, second);
		}

		cal.add(Calendar.HOUR,ADDHOUR);  // 시간 추가

		Calendar calSystem = Calendar.getInstance();
		// Moving the current time back by the interval lets thisUpdate be up to that many minutes
		// older than now.
		calSystem.add(Calendar.MINUTE, -intervalMinute); // 등록한 시간(분)을
		// 현재시간에 뺀다.

		if (calSystem.after(cal))
			return false;

		return true;
	}

	/**
	 * Both times are parsed the same way and shifted by ADDHOUR hours. The check fails if
	 * thisUpdate is after nextUpdate, or if now is past nextUpdate. For example, 01:00 and 13:00
	 * become 10:00 and 22:00, so the check passes at 21:59 and fails at 22:01.
	 */
	protected boolean timeCheck(String thisUpdate, String nextUpdate) {
		// OCSP 응답의 thisUpdate 값과 nextUpdate 값 사용

		thisUpdate = thisUpdate.replaceAll("Z", "");
		thisUpdate = thisUpdate.replaceAll("z", "");

		nextUpdate = nextUpdate.replaceAll("Z", "");
		nextUpdate = nextUpdate.replaceAll("z", "");

		Calendar calThis = Calendar.getInstance();
		Calendar calNext = Calendar.getInstance();

		if (thisUpdate.length() == 14) { // 초 포함, thisUpdate값이 14자리
			int year = Integer.parseInt(thisUpdate.substring(0, 4));
			int month = Integer.parseInt(thisUpdate.substring(4, 6)) - 1;
			int date = Integer.parseInt(thisUpdate.substring(6, 8));
			int hour = Integer.parseInt(thisUpdate.substring(8, 10));
			int minute = Integer.parseInt(thisUpdate.substring(10, 12));
			int second = Integer.parseInt(thisUpdate.substring(12, 14));
			calThis.set(year, month, date, hour, minute, second);
		} else { // Minute 형태, thisUpdate값이 12자리
			int year = Integer.parseInt(thisUpdate.substring(0, 4));
			int month = Integer.parseInt(thisUpdate.substring(4, 6)) - 1;
			int date = Integer.parseInt(thisUpdate.substring(6, 8));
			int hour = Integer.parseInt(thisUpdate.substring(8, 10));
			int minute = Integer.parseInt(thisUpdate.substring(10, 12));
			int second = 0;
			calThis.set(year, month, date, hour, minute, second);
		}

		if (nextUpdate.length() == 14) { // 초 포함, nextUpdate값이 14자리
			int year = Integer.parseInt(nextUpdate.substring(0, 4));
			int month = Integer.parseInt(nextUpdate.substring(4, 6)) - 1;
			int date = Integer.parseInt(nextUpdate.substring(6, 8));
			int hour = Integer.parseInt(nextUpdate.substring(8, 10));
			int minute = Integer.parseInt(nextUpdate.substring(10, 12));
			int second = Integer.parseInt(nextUpdate.substring(12, 14));
			calNext.set(year, month, date, hour, minute, second);
		} else { // Minute 형태, nextUpdate값이 12자리
			int year = Integer.parseInt(nextUpdate.substring(0, 4));
			int month = Integer.parseInt(nextUpdate.substring(4, 6)) - 1;
			int date = Integer.parseInt(nextUpdate.substring(6, 8));
			int hour = Integer.parseInt(nextUpdate.substring(8, 10));
			int minute = Integer.parseInt(nextUpdate.substring(10, 12));
			int second = 0;
			calNext.set(year, month, date, hour, minute, second);
		}

		calThis.add(Calendar.HOUR,ADDHOUR);
		calNext.add(Calendar.HOUR,ADDHOUR);

		Calendar calSystem = Calendar.getInstance();

		// Rejects a window that is reversed.
		if (calThis.after(calNext))
			return false;

		// Rejects a response whose nextUpdate has already passed.
		if (calSystem.after(calNext))
			return false;

		return true;
	}

	/**
	 * Runs connect() on a helper thread and polls every 100 ms. The constructor returns once the
	 * thread reports a connection, or throws ConnectException after about timeout milliseconds.
	 */
	public static class TimedConnection {
		public TimedConnection(HttpURLConnection connection, int timeout) throws ConnectException
		{
			int poll_time = 100;
			int timer = 0;
			boolean ready = false;

			ConnectionThread connectionThread = new ConnectionThread(connection);
			connectionThread.start();

			// With timeout 4000, timer goes 0, 100, ..., 4000. That allows at most 41 checks
			// before the loop ends with timer at 4100.
			while (!ready && timer <= timeout)
			{
				if (connectionThread.isConnected())
				{
					ready = true;
				}
				else
				{
					try
					{
						Thread.sleep(poll_time);
					}
					catch (InterruptedException exception)
					{

					}
				}
				// The timer counts poll steps, not real time, so thread scheduling can make the
				// real wait somewhat longer.
				timer += poll_time;
			}

			// On a timeout the helper thread is not stopped and may still finish connecting later.
			if (!ready)
				throw new ConnectException("Connection timed out");
		}

		/**
		 * Runs a single connect() call and records whether it succeeded.
		 */
		private static class ConnectionThread extends Thread
		{
			private HttpURLConnection _conn;
			private boolean _is_connected;

			public ConnectionThread(HttpURLConnection connection)
			{
				_conn = connection;
			}

			public void run()
			{
				try
				{
					// An IOException leaves the flag false, so the waiting constructor reports a
					// timeout rather than the real cause.
					_conn.connect();
					_is_connected = true;
				}
				catch (IOException exception)
				{

				}
			}

			public boolean isConnected()
			{
				return _is_connected;
			}
		}
	}
}
