package com.braroro.alberi.utility;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ogni Engine è responsabile della visualizzazione del livello e della logica di scelta di ogni cella del livello
 * Il contatore è interno all'engine in quanto non fa parte della logica del gioco. è la classe engine che lo utilizza
 * globalmente attraverso dei metodi, quindi il contatore fa parte esclusivamente dell'Engine.
 */
public class Engine 
{
	/**
	 * Cell codes: '0' is unmarked. Lowercase and uppercase cells copy the solution's letter in
	 * that case. '1' and '2' are guesses that confirmSupposition turns into lowercase and
	 * uppercase.
	 */
	private char[][] soluzione; 
	private char[][] attuale;
	private int levelNumber;
	private int size;
	private Timer tm;
	private Contatore cont;
	private int tempo = 0;
	
	private static final String TAG = "ENGINE"; 

	
	/**
	 * 
	 * @param level Level number
	 * @param size Level size
	 * @param sol Solution array
	 */
	public Engine(int level, int size, char[][] sol)
	{
		soluzione = sol;
		this.size = size;
		levelNumber = level;

		//initialize the array for the actual situation of the level
		attuale = new char[size][size];
		clearAttuale();	
	}

	/**
	 * This constructor is used in case of restoring of a level.
	 * @param level Level number
	 * @param size Level size
	 * @param sol Solution array
	 * @param attuale Actual situation
	 * @param tempo Level last completion time (to continue check for record)
	 */
		public Engine(int level, int size, char[][] sol, char[][] attuale, int tempo)
		{
			soluzione = sol;
			levelNumber = level;
			this.attuale = attuale;
			this.size = size;
			this.tempo = tempo;
		}

	/**
	 * Actions performed when player press a cell once.
	 * @param x: x existance in table's cells.
	 * @param y: y existance in table's cells.
	 */
	public void shortClick(int x, int y)
	{
		if(attuale[y][x] == '0' || attuale[y][x] == '1') attuale[y][x] = Character.toLowerCase(soluzione[y][x]);
		else if(Character.isLowerCase(attuale[y][x]) || attuale[y][x] == '2')attuale[y][x] = Character.toUpperCase(soluzione[y][x]);
		else if(Character.isUpperCase(attuale[y][x])) attuale[y][x] = '0';
		
		/*
		 *  if clicked and '0' or '1' --> put in attuale a lowercase char
		 *  if clicked and lowercase or '2' --> put in attuale a uppercase char
		 *  if clicked and uppercase --> put in attuale '0'
		 */
	}

	/**
	 * Actions performed when player long press a cell.
	 * @param x: x existance in table's cells.
	 * @param y: y existance in table's cells.
	 */
	public void longClick(int x, int y)
	{
		// Long press cycles: uppercase or '1' becomes '2', lowercase or '0' becomes '1', and '2'
		// becomes '0'.
		if(Character.isUpperCase(attuale[y][x]) || attuale[y][x] == '1') attuale[y][x] = '2';
		else if(Character.isLowerCase(attuale[y][x]) || attuale[y][x] == '0') attuale[y][x] = '1';
		else if(attuale[y][x] == '2') attuale[y][x] = '0';

	}

	public int checkWin()
	{
		//controlla se l'attuale è legale e se l'attuale è completa.
		//dunque adesso restituisce il tempo che è un intero!
		
		for(int y = 0; y < size; y++)
			for(int x = 0; x < size; x++)
			{
				// A win needs every uppercase solution cell matched, no wrong uppercase mark and
				// no '2' guess left. Lowercase cells and '1' guesses are ignored. 0 means not won.
				if(	(Character.isUpperCase(soluzione[y][x]) && attuale[y][x] != soluzione[y][x]) || 
					((Character.isUpperCase(attuale[y][x])) && attuale[y][x] != soluzione[y][x])  || 
					(attuale[y][x] == '2')) 
				{
					return 0;//non è vincere!!!			
				}
			}	
		
		return stopTimer();
	}

	public synchronized int getTempo()
	{
		return tempo;
	}
	
	/**
	 * When you finish to complete the level you must freeze the current timer. You can use this method or getTempo().
	 * @return The current value of the timer.
	 */
	public synchronized int stopTimer()
	{
		// Both fields become null, which is what isTimerStopped checks; a second call just returns
		// tempo.
		if(cont != null && tm != null)
		{
			cont.cancel();
			tm.cancel();
			cont = null;
			tm = null;	

		}
		return tempo;
	}
	
	public synchronized void clearTimer()
	{		
		tempo = 0;
	}
	
	public void restartTimer()
	{
		// Call only after stopTimer, otherwise the earlier Timer keeps counting too. The daemon
		// timer does not keep the process alive.
		tm = new Timer(true);
		cont =  new Contatore();
		// The first tick comes at once, so tempo rises by one as soon as the timer starts.
		tm.schedule(cont, 0, 1000);
	}
	
	public boolean isTimerStopped()
	{
		return (cont == null && tm == null ? true : false);
	}
	
	
	
	public synchronized void restartLevel(char[][] startedSituation, int time)
	{
		attuale = startedSituation;
		
		tempo = time;
	}
	
	public char[][] getSoluzione()
	{
		return soluzione;
	}
	
	public char[][] getAttuale()
	{
		return attuale;
	}
	
	public int getLevelNumber()
	{
		return levelNumber;
	}	
	
	public void clearAttuale()
	{		
		for(int y = 0; y < size; y++)
			for(int x = 0; x < size; x++)
				attuale[y][x] = '0';
	}
	
	public void clearSupposition()
	{
		for(int y = 0; y < size; y++)
			for(int x = 0; x < size; x++)
			{
				if(attuale[y][x] == '1' || attuale[y][x] == '2') attuale[y][x] = '0';
			}
	}
	
	public void confirmSupposition()
	{
		for(int y = 0; y < size; y++)
			for(int x = 0; x < size; x++)
			{
				if(attuale[y][x] == '1') attuale[y][x] = Character.toLowerCase(soluzione[y][x]);
				if(attuale[y][x] == '2') attuale[y][x] = Character.toUpperCase(soluzione[y][x]);
			}
	}
	
	// CLASSE CONTATORE
	private class Contatore extends TimerTask 
	{
		@Override
		public void run() 
		{
			Log.d(TAG, "time :" + tempo);
			
			// Runs on the Timer's thread, once per second.
			synchronized(Engine.this) { tempo++; }
		}
	}
}
