/*
 * Pairs one FAQ question with its answer as two plain fields, with no checks or conversion; any
 * markup in the answer is kept exactly as given.
 */
package com.zentano.rdvr.pojos;

/**
 * One FAQ entry. The question is plain text for a heading; the answer is an HTML fragment that
 * is shown with WebView.loadData. Both are null until set.
 */
public class FaqPojo {

	private String ques;
	private String ans;

	public FaqPojo() {
	}

	public String getQues() {
		return ques;
	}

	public void setQues(String ques) {
		this.ques = ques;
	}

	public String getAns() {
		return ans;
	}

	public void setAns(String ans) {
		this.ans = ans;
	}
}
