/*
 * Keeps the table's rows as a two-dimensional Object array, one inner array per row, and tells any
 * listening JTable about each change through the AbstractTableModel fire methods. Adding or
 * removing a row builds a new outer array one longer or shorter and copies the row references
 * across. Cells are read-only to table editing, so values change only through the model's own
 * setters.
 */
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/** 
 * Table model for the devices being Managed in a JTable when developer desires 
 * To graphically manage devices
 */
public class CustomTableModel extends AbstractTableModel  
{ 

    private String[] columnNames = {"First Name",  "Last Name",  "Years"}; 
    private Object[][] data = new Object[0][0]; 
	
	public void setColumnIdentifiers(String[] colNames)
	   { 
	       this.columnNames = colNames; 
	       // HEADER_ROW tells the table that the column structure changed. Existing rows are
	       // resized to the new column count, new cells empty.
	       for (int int_r=0; int_r<data.length; int_r++) data[int_r] = java.util.Arrays.copyOf(data[int_r], colNames.length);
	       fireTableChanged(new TableModelEvent(this,TableModelEvent.HEADER_ROW)); 
	   	}
	
	   
	   public int getColumnCount() { 
	       return columnNames.length; 
	   } 

	   
	   public int getRowCount() { 
	       return data.length; 
	   } 

	   
	   public String getColumnName(int int_col) { 
	       return columnNames[int_col]; 
	   } 

	   
	   public Object getValueAt( 
	            int int_row, int int_col) { 
	       return data[int_row][int_col]; 
	   } 

	   
	   public Class getColumnClass(int col) { 
	           // The class is taken from the cell in the first row, and a null there gives
	           // Object.class.
	           return getValueAt(0,col) == null ? Object.class : getValueAt(0,col).getClass(); 
	   } 

	   
	   public boolean isCellEditable(int int_row, int int_col) { 
	       return false; 
	   } 

	   
	   public void setValueAt(Object object, int int_row, int int_col) { 
	       data[int_row][int_col] = object; 
	       fireTableCellUpdated(int_row, int_col); 
	   } 

	   
	   /**
	    * The caller's array becomes the row itself, whatever its length.
	    */
	   public void setRow(int int_row, Object[] newRow) { 
	       data[int_row] = newRow; 
	       fireTableRowsUpdated(int_row, int_row); 
	   } 

	   
	   public void addRow(Object[] newRow) { 
	       // With 3 rows the new array has 4, the new row sits at index 3, and the insert event
	       // names row 3.
	       Object[][] newData = new Object[data.length+1][columnNames.length]; 
	       for(int int_r=0; int_r<data.length; int_r++) { 
	           newData[int_r] = data[int_r]; 
	       } 
	       newData[newData.length-1] = newRow; 
	       data = newData; 
	       fireTableRowsInserted(data.length-1, data.length-1); 
	   } 

	   public void removeRow(int row) throws ArrayIndexOutOfBoundsException { 
	       if(row<0 || row>data.length-1) throw 
	           new ArrayIndexOutOfBoundsException( Integer.toString(row) + 
	           " out of bounds [0, " + Integer.toString(data.length-1) + "]"); 

	       Object[][] newData = new Object[data.length-1][columnNames.length]; 
	       // int_r2 falls one behind int_r after the skipped row: removing row 1 of 3 copies row 0
	       // to 0, then row 2 to 1.
	       for(int int_r=0, int_r2=0; int_r<data.length; int_r++, int_r2++) { 
	           if(int_r != row) { 
	               newData[int_r2] = data[int_r]; 
	           } 
	           else { 
	               int_r2--; 
	           } 
	       } 

	       data = newData; 
	       fireTableRowsDeleted(row, row); 
	   } 


}
