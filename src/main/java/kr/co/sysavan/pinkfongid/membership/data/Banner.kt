package kr.co.sysavan.pinkfongid.membership.data

/**
 * Anything the page header can show.
 */
interface Banner
