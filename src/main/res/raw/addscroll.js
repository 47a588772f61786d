(function(){var b=document.body;if(b){b.style.overflowY='scroll';}return 1;})();
