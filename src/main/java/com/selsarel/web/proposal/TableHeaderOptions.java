/*
 * Sort options for the proposal table header. Each HeaderInfo column is registered in a static map
 * keyed by its sort param; load reads the chosen sort param and direction from request or session,
 * falling back to DATE_CREATED's. makeSorter then writes each header as a link to targetUrl
 * carrying sort and sortAsc, which toggles direction on the active column.
 */
package com.selsarel.web.proposal;

import com.selsarel.web.BoolSessionVariable;
import com.selsarel.web.SessionVariable;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class TableHeaderOptions extends com.selsarel.web.TableHeaderOptions {
    
    public static final HeaderInfo UPDATED           = new HeaderInfo( "Updated",  "upd", "updateTimestamp", false );
    public static final HeaderInfo CREATED           = new HeaderInfo( "Created",  "creat", "timestamp", false );
    
    /**
     * Built with the same arguments as CREATED apart from the caption.
     */
    public static final HeaderInfo DATE_CREATED      = new HeaderInfo( "Date Created",  "creat",     "timestamp", false );
    
    public static final HeaderInfo STATUS            = new HeaderInfo( "Status",   "stat",      "status.code", true );
    
    public static final HeaderInfo NO                = new HeaderInfo( "No.",  "no", "no", true );
    public static final HeaderInfo TITLE             = new HeaderInfo( "Title",    "title",     "title", true );
    
    public static final HeaderInfo VOTES             = new HeaderInfo( "Votes",    "vot", "votesCount", false );
    public static final HeaderInfo COMMITMENT_PERCENT      = new HeaderInfo( "Commitment&nbsp;%",    "cmt", "commitmentPercentage", false );
    
    public static final HeaderInfo PRIVATE           = new HeaderInfo( "<img src=\"../images/public.gif\" border=\"0\" title=\"Visibility - Public or Private\">",  "private", "priv", false );    


    /**
     * Static, so every instance shares it and each constructor puts the same entries again. Keys
     * that coincide keep the entry put last.
     */
    private static Map sortMapping = new HashMap();

    public Map getSortMapping(){
        return sortMapping;
    }

    public HeaderInfo getDefault(){
            return DATE_CREATED;
    }

    protected SessionVariable svThoSortParam;
    protected BoolSessionVariable svThoSortAscParam;

    public void load( HttpServletRequest request, HttpSession session ){
        this.load(request);

        svThoSortParam.load( request, session );
        currentSort = svThoSortParam.getValue();
        // A missing or empty value selects the default column, so currentSort is never empty after
        // load.
        if (currentSort == null || "".equals(currentSort))
            currentSort = getDefault().getSortParam();

        svThoSortAscParam.load( request, session );
        currentAscending = svThoSortAscParam.getValue();
    }

    public void clear( HttpSession session ){
        svThoSortParam.clear( session );
        svThoSortAscParam.clear( session );
    }

    public String makeSorter( HeaderInfo hi ){
        boolean bIsImage = hi.getSortParam().equals( PRIVATE.getSortParam() );
        boolean bActive = hi.getSortParam().equals( currentSort );
        // Clicking the active column flips its direction; any other column starts in its own
        // default. E.g. with TITLE active and currentAscending true, its link gets sortAsc=false.
        boolean bAscending = bActive
                   ? ! currentAscending
                   : hi.isDefaultAscending();
        return new StringBuffer( "<a" ).append( (headerClass != null) ? (new StringBuffer( " class=\"" ).append( headerClass ).append( '"' ).toString()) : "" )
               .append( " href=\"" )
               .append( targetUrl )
               .append( "&sort=" ).append( hi.getSortParam() )
               .append( "&sortAsc=" ).append( bAscending )
               .append( "\"><b>" )
               .append( hi.getCaption() )
               .append( (bActive && !bIsImage) ? (currentAscending ? "+" : "-") : "" )
               .append( "</b></a>" ).toString();
    }

    private final void init() {
        this.svThoSortParam    = new SessionVariable( "sort", "thoprop_sort", "");
        // The default direction comes from DATE_CREATED, matching the default sort column.
        this.svThoSortAscParam = new BoolSessionVariable( "sortAsc", "thoprop_sortAsc", getDefault().isDefaultAscending() );
    
        this.sortMapping.put( UPDATED.getSortParam(), UPDATED );
        this.sortMapping.put( CREATED.getSortParam(), CREATED );
        this.sortMapping.put( STATUS.getSortParam(),  STATUS );
        this.sortMapping.put( NO.getSortParam(),      NO );
        this.sortMapping.put( TITLE.getSortParam(),   TITLE );
        this.sortMapping.put( VOTES.getSortParam(), VOTES );
        this.sortMapping.put( COMMITMENT_PERCENT.getSortParam(), COMMITMENT_PERCENT );
        // DATE_CREATED is put after CREATED, so if they share a sort param the map returns
        // DATE_CREATED.
        this.sortMapping.put( DATE_CREATED.getSortParam(), DATE_CREATED );
        this.sortMapping.put( PRIVATE.getSortParam(), PRIVATE );
    }

    public TableHeaderOptions() {
        init();
    }
}
