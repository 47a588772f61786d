/*
 * Response message tagged "resumeSession" that carries only ResponseMsg's return code and message.
 */
package com.talrotia.android.iq.nstd.msg;

public class ResumeSessionResponse extends ResponseMsg
{
	public ResumeSessionResponse()
	{
		msgType="resumeSession";
	}
}
