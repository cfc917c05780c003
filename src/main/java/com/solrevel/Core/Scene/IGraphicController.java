/*
 * Per-frame hook that GraphicControllerManager.Update calls with the fDT value it receives.
 */
package com.solrevel.Core.Scene;

public interface IGraphicController
{
	void Update(float fDT);
}
