/*
 * Splits a semicolon-separated C-matrix text file by column into two plain text files and extracts
 * reaction names from its first column. Each public method reads the whole file into memory on its
 * own, so they share no state and can be called in any order. getFiles and getFilesAndArray write
 * even-indexed columns (0, 2, ...) to path + "NM.txt" and odd-indexed columns to path + "VM.txt",
 * one value per line. getFilesAndArray and getArray return a 3-row array in which only row 0 is
 * filled, with one name per input line.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.graffiti.editor.MainFrame;

public class Cmatrix
{	
	public Cmatrix(){}
	
	public void getFiles(File file, String path) throws IOException
	{
		FileReader myFile = null;
		BufferedReader buff = null;
		List<String> lines = new ArrayList<String>();
		try
		{
			myFile = new FileReader (file);
			buff = new BufferedReader( myFile );
			
			String line;
			while ((line = buff.readLine()) != null )						
				lines.add(line);		
		} 
		catch (IOException e)
		{
		    // Read errors are printed and rethrown to the caller, while errors raised while
		    // closing are only printed.
		    System.err.println("Error2 :" + e);
		    throw e;
		}
		finally
		{
			try
			{
				if (buff != null)
					buff.close();
				if (myFile != null)
					myFile.close();
		     }
			catch (IOException e)
			{
				System.err.println("Error2 :" + e);
			}
		}
		
		// String.split drops trailing empty fields, so "a;b;;" yields two values, not four.
		String[][] valuesArray = new String[lines.size()][];
		int cnt = 0;
		for(String line: lines)		
			valuesArray[cnt++] = line.split(";");
	
		// The column count comes from the first line, so the file needs at least one line and
		// every line needs at least that many fields.
		int col = valuesArray[0].length;
		int row = lines.size(); 
		String pathNM = path + "NM.txt";
		String pathVM = path + "VM.txt";
		// Both output files are overwritten, not appended to, and try-with-resources closes them
		// even when a write fails.
		try (BufferedWriter fileNM = new BufferedWriter(new FileWriter(pathNM));
				BufferedWriter fileVM = new BufferedWriter(new FileWriter(pathVM)))
		{
			// even columns go to the NM file, odd columns to the VM file
			for(int j=0; j<col; j++) 
			{
				// Output is column-major. With the lines "a;b;c" and "d;e;f", NM.txt receives a,
				// d, c, f and VM.txt receives b, e.
				for(int i=0; i<row; i++)
				{ 
					if(isEven(j))
					{
						fileNM.write(valuesArray[i][j]);
						fileNM.newLine();
					}	
					else
					{
						fileVM.write(valuesArray[i][j]);
						fileVM.newLine();
					}					
				}
			}
		}
	}
	
	public String[][] getFilesAndArray(File file, String path) throws IOException
	{
		FileReader myFile = null;
		BufferedReader buff = null;
		List<String> lines = new ArrayList<String>();
		try
		{
			myFile = new FileReader (file);
			buff = new BufferedReader( myFile );
			
			String line;
			while ((line = buff.readLine()) != null )						
				lines.add(line);		
		} 
		catch (IOException e)
		{
		    System.err.println("Error2 :" + e);
		    throw e;
		}
		finally
		{
			try
			{
				if (buff != null)
					buff.close();
				if (myFile != null)
					myFile.close();
		     }
			catch (IOException e)
			{
				System.err.println("Error2 :" + e);
			}
		}
		
		// Rows 1 and 2 stay null here; only row 0 receives the reaction names, indexed like the
		// input lines.
		String[][] rctNameArray = new String[3][lines.size()];
		String[][] valuesArray = new String[lines.size()][];
		int cnt = 0;
		for(String line: lines)
		{	
			valuesArray[cnt++] = line.split(";");
		}
	
		int col = valuesArray[0].length;
		int row = lines.size(); 
			
		String pathNM = path + "NM.txt";
		String pathVM = path + "VM.txt";
		try (BufferedWriter fileNM = new BufferedWriter(new FileWriter(pathNM));
				BufferedWriter fileVM = new BufferedWriter(new FileWriter(pathVM)))
		{
			for(int j=0; j<col; j++) 
			{
				for(int i=0; i<row; i++)
				{ 
					if(isEven(j))
					{
						fileNM.write(valuesArray[i][j]);
						fileNM.newLine();
					}	
					else
					{
						fileVM.write(valuesArray[i][j]);
						fileVM.newLine();
					}
				
					// the reaction name is the part of the first column before '^'
					if(j==0)
					{
						String name = valuesArray[i][j];
						// "R1^2" yields "R1". Without a '^', the dialog is shown and the whole cell is
						// kept as the name.
						int index = name.indexOf("^", 0);
						// The dialog is shown once for each malformed line, so a file without any
						// '^' raises one dialog per row.
						if(index==-1)
							MainFrame.showMessageDialog("Please check the \"C-matrix\"-file: uncorrect format!", "Error");
						else
							name = name.substring(0, index);
						rctNameArray[0][i] = name;
					}	
				}
			}
		}
		return(rctNameArray);		
	}


	// case: file exists and already been used for calculation
	// damit rctnameArray mit den labels weitergereicht werden kann
	public String[][] getArray(File file, String path) throws IOException
	{
		FileReader myFile = null;
		BufferedReader buff = null;
		List<String> lines = new ArrayList<String>();
		try
		{
			myFile = new FileReader (file);
			buff = new BufferedReader( myFile );
			
			String line;
			while ((line = buff.readLine()) != null )						
				lines.add(line);		
		} 
		catch (IOException e)
		{
		    System.err.println("Error2 :" + e);
		    throw e;
		}
		finally
		{
			try
			{
				if (buff != null)
					buff.close();
				if (myFile != null)
					myFile.close();
		     }
			catch (IOException e)
			{
				System.err.println("Error2 :" + e);
			}
		}
		
		String[][] rctNameArray = new String[3][lines.size()];
		String[][] valuesArray = new String[lines.size()][];
		int cnt = 0;
		for(String line: lines)
		{	
			valuesArray[cnt++] = line.split(";");
		}
	
		// Unlike the other two methods, this one writes no files and reads only column 0 of each
		// line.
		int row = lines.size(); 

		for(int i=0; i<row; i++)
		{ 
			String name = valuesArray[i][0];
			int index = name.indexOf("^", 0);
			if(index==-1)
				MainFrame.showMessageDialog("Please check the \"C-matrix\"-file: uncorrect format!", "Error");
			else
				name = name.substring(0, index);
			rctNameArray[0][i] = name;
		}	
		return(rctNameArray);		
	}
	
	


	/**
	 * Only ever called with a non-negative column index, where remainder 0 means the column goes
	 * to the NM file.
	 */
	static boolean isEven(int wert) 
	{
		if((wert % 2)==0) 
			return true;
		else
			return false;
	}

}
