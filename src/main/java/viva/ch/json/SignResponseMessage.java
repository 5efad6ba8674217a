/*
 * Holds the result of a sign-in request as plain strings: code, sign-in count, currency,
 * experience, level and a description, each with a getter and setter; toString joins all six for
 * logging.
 */
package viva.ch.json;

public class SignResponseMessage {

	private String mCode;// "code"

	private String mSignNum;// "signin"

	private String mCurrency;// "currency",金币

	private String mExperence;// "experience",经验

	private String mLevel;// "lvl"

	/**
	 * SignResponseParse never sets this field, so after parsing it stays null unless a caller sets
	 * it.
	 */
	private String mDesc;

	
	
	
	
	
	@Override
	public String toString() {
		return "SignResponseMessage() code:" + mCode 
				+ " signNum:" + mSignNum
				+ " currency:" + mCurrency 
				+ " experence:" + mExperence 
				+ " level:" + mLevel
				+ " description:" + mDesc;
	}

	public String getmCode() {
		return mCode;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}

	public String getmSignNum() {
		return mSignNum;
	}

	public void setmSignNum(String mSignNum) {
		this.mSignNum = mSignNum;
	}

	public String getmCurrency() {
		return mCurrency;
	}

	public void setmCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}

	public String getmExperence() {
		return mExperence;
	}

	public void setmExperence(String mExperence) {
		this.mExperence = mExperence;
	}

	public String getmLevel() {
		return mLevel;
	}

	public void setmLevel(String mLevel) {
		this.mLevel = mLevel;
	}

	public String getmDesc() {
		return mDesc;
	}

	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}

}
