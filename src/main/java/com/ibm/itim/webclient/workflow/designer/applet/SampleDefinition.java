/*
 * Builds a fixed sample process definition in code and returns other fixed lists of participant,
 * role and attribute names. testDefinition makes a round trip: it writes the sample as XML to one
 * file, parses that file back, and writes the result to a second file. getSamplePDXML gives the
 * sample as XML when running as an applet, and otherwise reads the second file. saveSamplePD
 * writes to that same second file, so a later getSamplePDXML outside applet mode returns what was
 * saved.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.dom.wrappers.ParserException;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualApproval;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualRFI;
import com.ibm.itim.workflow.definition.InvalidDefinitionFormat;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionParser;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.itim.workflow.definition.Transition;

import java.util.ArrayList;
import java.util.Collection;

public class  SampleDefinition
{
    
    /**
     * Passed to every toXML call in this class.
     */
    private static String CODEBASE = "http://workflow-host.example:7001/applets/workflow/";

    public static void main(String[] args )
    {
        // A command-line entry point that only runs the serialization round trip.
        testDefinition();
    }
    
    
    public static void testDefinition()
    {
       
        // The first file is written before parsing, so it exists even if parsing fails.
        ProcessDefinition pd = SampleDefinition.getSamplePD();
        
        try{

            AppletUtil.createFile(pd.toXML(CODEBASE), "D:\\temp\\samplePD.xml");
            
            pd = ProcessDefinitionParser.parse(AppletUtil.readFile("D:\\temp\\samplePD.xml"));

            AppletUtil.createFile(pd.toXML(CODEBASE), "D:\\temp\\samplePDNew.xml");

        }catch(InvalidDefinitionFormat e){
            System.out.println(e.getMessage());
        } catch (ParserException e) {
            System.out.println(e.getMessage());
        }
    }
    
	public static ProcessDefinition getSamplePD()
	{
        String tmp = new String();
        // Process "EP" gets two relevant-data entries, an RFI activity and an approval activity.
        // Three REGULAR transitions chain them as START to RFI to approval to END.
        ProcessDefinition pd = ProcessDefinition.create("EP");
        
        pd.setLimit(86400000L);//one day
        
        Participant ep = Participant.create(null, "DMORGAN", null, "U", true);
        pd.setEscalationParticipant(ep);
        
        pd.addRelevantData(RelevantDataDefinition.create("subject", "subject", "com.ibm.itim.dataservices.domain.model.Account", "Account", null, null, "subject" ));
        pd.addRelevantData(RelevantDataDefinition.create("rfidata", "rfidata", "java.util.Map", null, null, null, null));
        
        Participant participant = Participant.create(null, "ITDEPT", null, "R", false);

        ActivityDefinitionManualRFI rfi = ActivityDefinitionManualRFI.create("RFISAMPLE", pd, AppletUtil.getI18NLabel("wfRFIMessage"));
        
        rfi.setParticipant(participant);
        rfi.setLimit(36000000L);//10 hours
        rfi.setDescription("Please enter new user information");
        
        // Prints the RFI activity's id to standard output.
        tmp = rfi.getId();
        System.out.println(tmp);
                
        Participant ep2 = Participant.create(null, "ITDEPT", null, "R", true);
        rfi.setEscalationParticipant(ep2);
        
        
        ArrayList list = new ArrayList();
        list.add("sn");
        list.add("cn");
        list.add("title");
        list.add("email");
        
        rfi.setRFIFieldNames(list);
        
        // The input parameter "subject" and output parameter "rfidata" have the same names as the
        // two relevant-data entries added above, with matching types.
        rfi.addInputParameter(Parameter.createInputParameter("subject", null, "com.ibm.itim.dataservices.domain.model.Account", null, null, false, false));
        rfi.addOutputParameter(Parameter.createOutputParameter("rfidata", null, "java.util.Map", null, null, false, true));
        
        pd.addActivity(rfi);
        
        
        Participant aParticipant = Participant.create(null, "TBAKER", null, "U", false);

    	ActivityDefinitionManual approval = ActivityDefinitionManualApproval.create("APPROVALSAMPLE", pd, AppletUtil.getI18NLabel("wfApprovalMessage"));
        approval.setLimit(36000000L);//10 hours
        approval.setDescription("Please approve the following new user addition");
        approval.setParticipant(aParticipant);
        pd.addActivity(approval);
        
        //setup transitions
        Transition tran = Transition.create();
        // Transitions name activities by id, with the fixed START and END ids at the two ends.
        tran.setFromActivity("START");
        tran.setToActivity(rfi.getId());
        tran.setTransitionType("REGULAR");
        pd.addTransition(tran);
        
        Transition tran2 = Transition.create();
        tran2.setFromActivity(rfi.getId());
        tran2.setToActivity(approval.getId());
        tran2.setTransitionType("REGULAR");
        pd.addTransition(tran2);
        
        Transition tran3 = Transition.create();
        tran3.setFromActivity(approval.getId());
        tran3.setToActivity("END");
        tran3.setTransitionType("REGULAR");
        pd.addTransition(tran3);

    	return pd;
	}
    

	public static String getSamplePDXML()
	{
        String xmlString = null;

        // In applet mode the XML is built from the in-code sample; if toXML throws, the stack
        // trace is printed and null is returned.
        if (AppletUtil.isApplet()) {
            try {
                ProcessDefinition pd = SampleDefinition.getSamplePD();
                xmlString = pd.toXML(CODEBASE);

            } catch(InvalidDefinitionFormat e) {
                e.printStackTrace();
            }

        } else {

            // Outside applet mode this reads the file written by testDefinition or saveSamplePD.
            xmlString = AppletUtil.readFile("D:\\temp\\samplePDNew.xml");
        }

		return xmlString;
	}
	
	public static void saveSamplePD(String xmlString)
	{
        AppletUtil.createFile(xmlString, "D:\\temp\\samplePDNew.xml");
	}
	
	
	public static Collection getSampleHumanParticipants(){
		// A new list is built on each call, so changes by a caller do not affect later calls.
		ArrayList arrayList=new ArrayList();
        arrayList.add("LeeParker");
        arrayList.add("Dana Morgan");
        arrayList.add("MiaTorres");
		return arrayList;
	}
	public static Collection getSampleRoleParticipants(){
		ArrayList arrayList=new ArrayList();
        arrayList.add("ITDEPT");
        arrayList.add("HRDEPT");
        arrayList.add("RDDEPT");
		return arrayList;
	}
	
	public static Collection getAccountSchemaAttributes(){
		// Returns 25 fixed strings in a fixed order, the last much longer than the rest.
		ArrayList arrayList=new ArrayList();
        arrayList.add("aaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        arrayList.add("bbbbbbbbbbbbbbbbbbbbbbbbb");
        arrayList.add("cccccccccccccccccccc");
        arrayList.add("ddddddddddddddddddddddd");
        arrayList.add("eeeeeeeeeeeeeeeeeeeeeee");
        arrayList.add("ffffffffffffffffffffffffffffffff");
        arrayList.add("gggggggggggggggggggg");
        arrayList.add("hhhhhhhhhhhhhhhh");
        arrayList.add("iiiiiiiiiiiiiiiiiiiiii");
        arrayList.add("jjjjjjjjjjjjjjjj");
        arrayList.add("kkkkkkkkkkkkkkkk");
        arrayList.add("llllllllll");
        arrayList.add("mmmmm");
        arrayList.add("oooooooooooo");
        arrayList.add("ppppppppp");
        arrayList.add("qqqqqqqq");
        arrayList.add("rrrrrrrrrr");
        arrayList.add("ssssssss");
        arrayList.add("tttttttt");
        arrayList.add("uuuuuuuuuuuuuuuuuuu");
        arrayList.add("vvvv");
        arrayList.add("xxxxx");
        arrayList.add("yyyyyyyyyyyyy");
        arrayList.add("zzzzzzzzzzzzzzzzzzzzzzz");
        arrayList.add("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		return arrayList;
	}

}
