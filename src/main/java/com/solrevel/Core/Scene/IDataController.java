/*
 * Per-frame hook that DataControllerManager.Update calls with the fDT value it receives.
 */
package com.solrevel.Core.Scene;

public interface IDataController
{
	void Update(float fDT);
}
