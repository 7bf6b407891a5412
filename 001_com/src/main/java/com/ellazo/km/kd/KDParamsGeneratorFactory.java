/*
 * Builds key-derivation generators from a single lazily created factory: a numeric type selects
 * the generator class, and the generator is initialised with the password, salt and iteration
 * count carried by a DerivationParameters holder before it is returned. Type values other than
 * PKCS5S1 and PKCS5S2 are rejected with IllegalArgumentException, and the digestName argument is
 * not consulted by the selection.
 */
package com.ellazo.km.kd;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import signgate.core.crypto.util.Base64Util;
import signgate.core.provider.SignGATE;

/** Key Derivation Algorithm Factory Class
 * 
 *
 */
public class KDParamsGeneratorFactory{
	static KDParamsGeneratorFactory instance=null;
	
	public static final int PKCS5S1=0;
	public static final int PKCS5S2=1;
	public static final int PKCS12=3;
	

	/**
	 * Synchronized so that concurrent first calls cannot each create their own instance.
	 */
	public static synchronized KDParamsGeneratorFactory getInstance(){
		if(instance==null) instance = new KDParamsGeneratorFactory();
		return instance;
	}

	KDParamsGeneratorFactory(){}
	
	
	public KDParametersGenerator getParameterGenerator(
		int derivationType, String digestName, DerivationParameters derivationPrams)
		throws NoSuchAlgorithmException, NoSuchProviderException
	{
		KDParametersGenerator gen = null;
		
		switch(derivationType){
			case PKCS5S1:
				gen = new PKCS5S1Generator();
				break;
			case PKCS5S2:
				gen = new PKCS5S2Generator();
				break;
			default:
				throw new IllegalArgumentException("Illegal derivation type!!");
		}
		// The generator is initialised here, so callers receive one that is ready to derive; a
		// null derivationPrams fails with NullPointerException at this point.
		gen.init(derivationPrams.getPassword(),derivationPrams.getSalt(), derivationPrams.getIterationCount()); 

		return gen;
	}
	
	public static class DerivationParameters {

		protected byte[] salt;
		protected int iterationCount=1;
		protected String password;

		public DerivationParameters(String password, byte[] salt, int iterationCount){
			this.password=password;
			this.salt=salt;
			this.iterationCount=iterationCount;
		}
		
		public byte[] getSalt(){
			return salt;
		}
		public int getIterationCount(){
			return iterationCount;
		}
		public String getPassword(){
			return password;
		}
		
	}
	
	
	public static void main(String args[]) throws Exception{
		SignGATE.addProvider();
		
		KDParametersGenerator gen = KDParamsGeneratorFactory.getInstance().
		getParameterGenerator(KDParamsGeneratorFactory.PKCS5S1,"SHA1",new KDParamsGeneratorFactory.DerivationParameters(null, "0123456".getBytes(), 1));
		
		ParametersWithIV par=null;
		// Each pass derives again from the same password and salt, and only the last result is
		// printed as Base64 IV and key.
		for(int i=0;i<100;i++)
			par = (ParametersWithIV) gen.generateDerivedParameters(16,16);
			
		System.out.println(Base64Util.encode( par.getIV()));
		System.out.println(Base64Util.encode(((KeyParameter)par.getParameters()).getKey()));
	}
	
}
