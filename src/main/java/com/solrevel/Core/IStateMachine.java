/*
 * Tracks an integer state, with -1 meaning none. SetState only queues the next state. Each
 * UpdateSM call applies it, calls OnStateExit for the old state and OnStateEnter for the new one
 * with the timer reset, then calls OnStateUpdate and adds dt.
 */
package com.solrevel.Core;

public abstract class IStateMachine 
{
	int currentState = -1;
	int nextState = -1;
	float currentTime;
	public void SetState(int state) { nextState = state; }
	public int GetState() { return currentState; }
	public float GetStateTime() { return currentTime; }
	public void UpdateSM(float dt)
	{
		if(nextState!=currentState)
		{
			if(currentState!=-1)
				OnStateExit(currentState);
			currentState = nextState;
			if(currentState!=-1)
			{
				currentTime=0;
				OnStateEnter(currentState);
			}
		}
		if(currentState!=-1)
		{
			OnStateUpdate(currentState);
			currentTime+=dt;
		}
	}
	
	public abstract void OnStateExit(int oldstate);
	public abstract void OnStateEnter(int newstate);
	public abstract void OnStateUpdate(int currentstate);
}
