/*
 * Message tagged "sysStatus" that extends ResponseMsg, so it carries a return code as well as a
 * system id and a status string, both null until set.
 */
package com.talrotia.android.iq.nstd.msg;

public class SystemStatusUpdate extends ResponseMsg
{
	private String sysId;
	private String sysStatus;
	
	public SystemStatusUpdate()
	{
		msgType="sysStatus";
	}
	
	public String getSysId()
	{
		return sysId;
	}
	
	public String getSysStatus()
	{
		return sysStatus;
	}
	
	public void setSysId(String sysId)
	{
		this.sysId=sysId;
	}
	
	public void setSysStatus(String sysStatus)
	{
		this.sysStatus=sysStatus;
	}
}
