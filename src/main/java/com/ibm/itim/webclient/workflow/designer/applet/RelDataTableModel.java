package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Customized DefaultTableModel for JTable which list up each Relevant Data as a row with following information
 *     Context,  Id, Type
 */
 
class RelDataTableModel extends DefaultTableModel
{
    //Context    Id    Type
 
    private Vector m_relDataVector;
    
	/**
     * For each Relevant Data id in the inner Vector, keep record of its
     * current id so that references to it can be updated
     */
    protected Map m_relDataVectorChanges;
    
    private PDLogger traceLogger = JLogUtil.getTraceLogger(RelDataTableModel.class);
    
	/**
	 * The first column has a blank header and holds the context label.
	 */
	private final String[] columnNames = new String[]{" ", // Icon column
													  AppletUtil.getI18NLabel("id"),
													  AppletUtil.getI18NLabel("type") };        

	/**
	 * constructor
	 */
	RelDataTableModel()
	{
		super();
		setColumnIdentifiers(columnNames);
        
        // list of Relevant Data
        m_relDataVector = new Vector();
        m_relDataVectorChanges = new HashMap();
	}

//	============================================================
// implements TableModel
//	============================================================

    public boolean isCellEditable( int row, int column )
    {
		return false;
    }

	/**
	 * Add specified Relevant Data and display its information
	 */
	void setRelDataCol(Collection relDataCol)
	{
		// first, remove all first and add new set
		removeAll();
        
        if( relDataCol == null )
            return;

        
		// add each relevant Data to the inner Vector
		Iterator i = relDataCol.iterator();
		while( i.hasNext() )
		{
			RelevantDataDefinition relData = (RelevantDataDefinition)i.next();
			addRelData(relData);
		}
	}

    /**
     * Method in charge of keeping changes to RelevantData definitions in a map
     * in order to change references from Action Definition to modified
     * RelevantData elements
     *
     */
    void updateRelDataVectorChanges
    (
        RelevantDataDefinition oldRelDataDef, 
        RelevantDataDefinition newRelDataDef
    ) 
    {
        String oldId = oldRelDataDef.getId();
        // A null new definition means removal, recorded as the empty id.
        String newId = "";
        if( newRelDataDef != null ) 
            newId = newRelDataDef.getId();
        boolean updatedDefinition = false;
        Map changesMap = getRelDataVectorChanges();
        // Keys are the original ids from addRelData; a null value means the entry has not changed
        // since it was loaded.
        if( changesMap.containsKey(oldId) ) 
        {
            String currentId = (String)changesMap.get(oldId);
            if( currentId == null ) 
            {
                // this is the first change to current Relevant Data 
                changesMap.put(oldId, newId);
                updatedDefinition = true;
            }
            else if (currentId.equals(oldId)) 
            {
                // current changed Relevant Data was previously restored to its
                // original id, so record the new change for that original id
                changesMap.put(oldId, newId);
                updatedDefinition = true;
            }
        }
        // The definition has already been renamed once, so the key whose current id equals oldId
        // is found and pointed at the new id; for example A→B then B→C leaves A→C.
        if( updatedDefinition == false) 
        {
            // updates to keep reference to modified RelevantData
            Iterator it = changesMap.keySet().iterator();
            while( it.hasNext() ) 
            {
                String originalId = (String)it.next();
                String currentId = (String)changesMap.get(originalId);
                if( currentId != null) 
                {
                    if( currentId.equals(oldRelDataDef.getId())) 
                    {
                        changesMap.put(originalId, newId);
                        break;
                    }
                }
            }
        }        
    }
   
	/**
	 *  Remove all Relevant Data from the inner Vector
	 */
	private void removeAll()
	{
		// clear the keeper of RelevantData changes
        m_relDataVectorChanges.clear();
	    
        // remove model rows
        int rowCount = getRowCount();
		if( rowCount == 0 )
			return;

		// Rows are removed from the end so that the indices still to be removed do not shift.
		for( int i=rowCount-1; i>=0; i-- )
			removeRelData(i);
	}

    /**
     * @return the inner vector of <code>RelevantDataDefinition</code>
     */
    Vector getRelDataVector()
    {
        return m_relDataVector;
    }
    
	/**
	 * Add specified Relevant Data to this table
	 */
	void addRelData(RelevantDataDefinition relData)
	{
		if( relData == null )
			return;

        // add Relevant Data to the inner Vector
        m_relDataVector.add(relData);

		String id = relData.getId();
    	String contextLabel = getContextLabel (relData.getContext());
		String type = relData.getType();
           
        // changes maintain
        m_relDataVectorChanges.put(id, null);
        
		// display Relevant Data information in a row
		Object[] array = new Object[] {contextLabel, id, type};
        
		addRow( array );
	}
    
    
	/**
	 * Modify the name/properties of Relevant Data at specified row position
	 */
	void update( int row,  RelevantDataDefinition relData )
	{
        // Replace with new element
        // First get the old definition to manage referential integrity on changes
        RelevantDataDefinition oldDef = (RelevantDataDefinition)m_relDataVector.get(row);        
        // The change is recorded before the vector slot is replaced, because oldDef still holds
        // the id that existing references use.
        updateRelDataVectorChanges(oldDef, relData);
         m_relDataVector.set(row, relData);

		String id = relData.getId();
    	String contextLabel = getContextLabel (relData.getContext());
		String type = relData.getType();

		setValueAt( contextLabel, row, 0 );
		setValueAt( id, row, 1 );
		setValueAt( type, row, 2 );
	}
	
    
	/**
	 * Remove Relevant Data information at specified row position
     * form the inner vector
	 */
	void removeRelData( int row )
	{
        RelevantDataDefinition oldDef = (RelevantDataDefinition)m_relDataVector.remove(row);
        updateRelDataVectorChanges(oldDef, null);
        removeRow( row );
	}
    
	/**
	 *  Return RelevantData at specified row
	 */
	RelevantDataDefinition getRelData( int row )
	{
        return (RelevantDataDefinition)m_relDataVector.get(row);
	}
	
    private String getContextLabel (String context)
    {
        //  "Subject" "Requestee" "Both"
        String contextLabel = "";
        if (context == null) {
            contextLabel = "";
        }
        else if (context.equalsIgnoreCase("Subject")) {
            contextLabel = AppletUtil.getI18NLabel ("context.initial.subject");
        }
        else if (context.equalsIgnoreCase("Requestee")) {
            contextLabel = AppletUtil.getI18NLabel ("context.initial.requestee");
        }
        else if (context.equalsIgnoreCase("Both")) {
            contextLabel = AppletUtil.getI18NLabel ("context.initial.both");
        }
        else
        {
            // should never get here
            throw new RuntimeException("Inavlid context: " + context);
        }
        
        return contextLabel;
    }
    
 
    /**
     * Returns a hashtable with the structural changes done on RelevantData definitions
     * contained in the inner vector
     * 
     * @return hash table with changes able to keep the integrity of references in
     * parameters
     */
    protected Map getRelDataVectorChanges() 
    {
        return m_relDataVectorChanges;
    }

} // end of class RelDataTableModel
